/*
 * Checks that both MainActivity classes show the activity_main layout as the content view's only
 * child and have a support action bar.
 */
package net.alsario.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** activity_main is a bare FrameLayout. */
    private void assertShowsActivityMainUnderAnActionBar(Class<? extends AppCompatActivity> activityClass) {
        // setup runs the activity through create, start and resume, so its content view is set by
        // now.
        AppCompatActivity activity = Robolectric.buildActivity(activityClass).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Exactly one child, of class FrameLayout itself and not a subclass, since getClass is
        // compared.
        assertEquals(1, content.getChildCount());
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void telephonyActivityShowsActivityMain() {
        assertShowsActivityMainUnderAnActionBar(net.alsario.ane.telephony.MainActivity.class);
    }

    @Test
    public void proximityActivityShowsActivityMain() {
        assertShowsActivityMainUnderAnActionBar(net.alsario.ane.proximity.MainActivity.class);
    }
}
