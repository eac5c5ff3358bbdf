/*
 * Inflates each screen layout and list-item layout against an activity's context, so an attribute,
 * style or view class that fails to resolve in any of them fails the test.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void eachScreenLayoutInflatesWithTheAppTheme() throws Exception {
        // ActivityHelp is only the host: its theme and context resolve the attributes of every
        // layout in the list.
        Activity activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        int[] layouts = {R.layout.activity_about, R.layout.activity_camera, R.layout.activity_color_wheel,
                R.layout.activity_favorite_show, R.layout.activity_favorites_select, R.layout.activity_filter_extra,
                R.layout.activity_help, R.layout.activity_language, R.layout.activity_main, R.layout.activity_settings,
                R.layout.activity_tab_settings, R.layout.adapter_filter, R.layout.adapter_mainmenu};
        for (int layout : layouts) {
            // A throwaway FrameLayout parent with attachToRoot false lets layout params resolve
            // without adding the view anywhere.
            assertNotNull(inflater.inflate(layout, new FrameLayout(activity), false));
        }
    }
}
