/*
 * Checks two once-only notices of the editor: the What's New dialog, which appears when the
 * installed version code differs from the one seen on an earlier run, and the hint view tied to
 * the first filter chosen. Each test opens the editor through FilterExtraTest.openEditor and calls
 * AppProcess.restart between steps to begin a new run. A notice that stays hidden after such a
 * restart shows that its seen state was stored, not just held in memory.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import cz.briralix.artisticcamera.datatypes.EnumFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What's New after an upgrade, and the hint on the first filter, each shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        // Tests also call this mid-way to begin a new run; here it gives every test the same
        // starting point.
        AppProcess.restart();
    }

    /** Not on a fresh install; once after an upgrade, not again on the next start */
    @Test
    public void whatsNewShowsOnceAfterAnUpgrade() throws Exception {
        FilterExtraTest.openEditor();
        // The first run after install counts as fresh, so no dialog at all may appear.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Raising the version code in Robolectric's package info makes the next run look like an
        // upgrade from the version seen on the first run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).setLongVersionCode(2);
        AppProcess.restart();
        FilterExtraTest.openEditor();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(whatsNew.isShowing());
        assertEquals(" What's New?", shadowOf(whatsNew).getTitle().toString());

        AppProcess.restart();
        FilterExtraTest.openEditor();
        // Still 1: the list of shown dialogs keeps the upgrade run's dialog, and no second one was
        // added.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The first filter chosen shows the hint, a tap hides it, and no later filter brings it back */
    @Test
    public void firstRunHintShowsOnce() throws Exception {
        ActivityController<ActivityMain> editor = FilterExtraTest.openEditor();
        View hint = editor.get().findViewById(R.id.filter_main_first_start);
        // Hidden until a filter is chosen.
        assertEquals(View.GONE, hint.getVisibility());
        chooseFilter(editor, EnumFilters.GROUP_BASIC, EnumFilters.INVERT);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // A different group and filter checks that the hint stays gone for any later choice, not
        // just the same filter.
        chooseFilter(editor, EnumFilters.GROUP_COLOR, EnumFilters.SEPIA);
        assertEquals(View.GONE, hint.getVisibility());

        AppProcess.restart();
        editor = FilterExtraTest.openEditor();
        // The same filter as the first choice, after a restart, so the hint staying hidden must
        // come from the stored state.
        chooseFilter(editor, EnumFilters.GROUP_BASIC, EnumFilters.INVERT);
        assertEquals(View.GONE, editor.get().findViewById(R.id.filter_main_first_start).getVisibility());
    }

    /** Chooses a filter and waits for its preview */
    private static void chooseFilter(ActivityController<ActivityMain> editor, EnumFilters group, EnumFilters filter) throws Exception {
        FilterExtraTest.tapMenu(editor, group, filter);
        View progress = editor.get().findViewById(R.id.filter_main_progressbar);
        // Polls up to 1000 times at 10 ms each, about 10 s. Each pass idles the main looper so
        // work posted by the preview can run and the progress bar can hide.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the bar is still visible after the limit, so later assertions never see a
        // preview that is still being built.
        assertTrue(progress.getVisibility() != View.VISIBLE);
    }
}
