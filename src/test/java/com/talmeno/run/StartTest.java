/*
 * Checks start-up: the application object Robolectric created is RApp's instance and AppConfig's
 * context, DbManager is ready, and the home screen opens on the race tab. Clicking the run and me
 * bars then swaps which tab layout is visible, and the selected bar's label takes a different
 * colour.
 */
package com.talmeno.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.quavitia.common.AppConfig;
import com.talmeno.run.data.db.DbManager;
import com.talmeno.run.ui.activity.RHomeActivity;
import com.talmeno.run.ui.funclay.RHomeMeLay;
import com.talmeno.run.ui.funclay.RHomeRaceLay;
import com.talmeno.run.ui.funclay.RHomeRunLay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    /**
     * Scans the direct children of the switch container and returns the last child of the given
     * class, whatever its visibility, so that the callers can assert visibility themselves; the
     * test fails when no child matches.
     */
    private static View visibleLay(RHomeActivity home, Class<?> cls) {
        View found = null;
        View root = home.findViewById(R.id.j_switch_radio_lay_switch);
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) root).getChildAt(i);
            if (cls.isInstance(child)) found = child;
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void appStartsOnHomeWithThreeTabsThatSwitch() {
        assertSame(RuntimeEnvironment.getApplication(), RApp.getInstance());
        assertSame(RApp.getInstance(), AppConfig.getContext());
        assertNotNull(DbManager.getInstance());

        RHomeActivity home = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibleLay(home, RHomeRaceLay.class).getVisibility());
        assertEquals(View.GONE, visibleLay(home, RHomeRunLay.class).getVisibility());

        home.findViewById(R.id.home_bar_run).performClick();
        assertEquals(View.VISIBLE, visibleLay(home, RHomeRunLay.class).getVisibility());
        assertEquals(View.GONE, visibleLay(home, RHomeRaceLay.class).getVisibility());

        home.findViewById(R.id.home_bar_me).performClick();
        assertEquals(View.VISIBLE, visibleLay(home, RHomeMeLay.class).getVisibility());
        // Besides switching the layout, the click marks the me bar as selected.
        assertTrue(home.findViewById(R.id.home_bar_me).isSelected());
        // the selected tab's label shows apart from the others
        assertNotEquals(findAll(home.findViewById(R.id.home_bar_me), TextView.class).get(0).getCurrentTextColor(),
                findAll(home.findViewById(R.id.home_bar_run), TextView.class).get(0).getCurrentTextColor());
    }
}
