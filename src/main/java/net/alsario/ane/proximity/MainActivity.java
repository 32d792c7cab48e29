/*
 * Minimal activity that only inflates the activity_main layout when created and holds no proximity
 * logic.
 */
package net.alsario.ane.proximity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
