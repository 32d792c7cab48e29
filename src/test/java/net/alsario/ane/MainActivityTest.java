package net.alsario.ane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private void assertShowsActivityMain(Class<? extends AppCompatActivity> activityClass) {
        AppCompatActivity activity = Robolectric.buildActivity(activityClass).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getLayoutInflater().inflate(net.alsario.ane.telephony.R.layout.activity_main, null).getClass(),
                content.getChildAt(0).getClass());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void telephonyActivityShowsActivityMainWithActionBar() {
        assertShowsActivityMain(net.alsario.ane.telephony.MainActivity.class);
    }

    @Test
    public void proximityActivityShowsActivityMainWithActionBar() {
        assertShowsActivityMain(net.alsario.ane.proximity.MainActivity.class);
    }
}
