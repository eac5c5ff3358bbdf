/*
 * Robolectric tests that drive ActivityMain's editor and read the results from the Image and
 * Settings singletons and from which layer buttons are visible. A crop is made by picking Trim,
 * dragging a handle over the preview and pressing process. A selection layer is made in
 * ActivityFilterExtra, whose result is handed back to the editor with receiveResult. Each test
 * starts from openEditor's 720x960 photo after setUp restarts the app process. Order matters: a
 * layer must exist before it can be edited or toggled, and a trim must be processed before undo
 * can restore the larger image.
 */
package cz.briralix.artisticcamera;

import static cz.briralix.artisticcamera.EditorTest.click;
import static cz.briralix.artisticcamera.EditorTest.clickText;
import static cz.briralix.artisticcamera.EditorTest.openEditor;
import static cz.briralix.artisticcamera.EditorTest.pick;
import static cz.briralix.artisticcamera.EditorTest.pixels;
import static cz.briralix.artisticcamera.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Crop (Trim) by its handles, and the two selection layers: added, edited and toggled, and their
 * sizes across a trim and its undo.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimAndLayersTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app's singletons, so Image, Settings and any layers do not carry over from an
        // earlier test.
        AppProcess.restart();
        // AsyncTasks run on the calling thread, so filtering and loading have finished by the time
        // a click returns and the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void trimByTheCornerHandleCropsTheImage() throws Exception {
        ActivityMain main = openEditor();
        assertEquals(720, Image.getInstance().getWidth());
        assertEquals(960, Image.getInstance().getHeight());
        // (300, 600) lies inside the part the crop keeps, so the same coordinates must hold the
        // same colour after processing; that shows the crop is anchored at the top left.
        int corner = Image.getInstance().getBitmap().getPixel(300, 600);
        trim(main);
        click(main, R.id.main_filter_process);
        assertEquals("the crop keeps the top left", corner, Image.getInstance().getBitmap().getPixel(300, 600));
        // the handle sits 18 px beyond the finger; it follows to x 400, not below half the
        // shorter side (360)
        assertEquals(419, Image.getInstance().getWidth(), 5);
        // The height follows from the finger's last y of 700 plus the same handle offset as the
        // width, about 719, within 5 px.
        assertEquals(719, Image.getInstance().getHeight(), 5);
        // Undo becomes visible once the crop is processed;
        // undoOfATrimGivesBothLayersTheRestoredSize depends on this.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_filter_undo).getVisibility());
    }

    @Test
    public void trimAfterOpeningAnImageOfAnotherShapeLandsWhereDragged() throws Exception {
        ActivityMain main = openEditor();
        // a touch on the 720x960 photo
        touch(main, R.id.filter_main_preview, MotionEvent.ACTION_DOWN, 360, 480);
        // After the earlier touch, the gallery flow replaces the photo with a 450x900 image, so
        // the trim below must be placed against the new image and not the old one.
        OpenImageTest.clickItem(main, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        OpenImageTest.clickItem(main, R.id.filters_gridview, EnumFilters.MAIN_OPEN_IMAGE);
        OpenImageTest.answerPrompt(main, true);
        OpenImageTest.pick(main, OpenImageTest.galleryImage("tall.png", 0xff2060c0, 450, 900));
        // The drag starts near the new image's bottom right corner (445, 895) and ends at (300,
        // 600), so with the handle offset the crop comes out near 319x619.
        trim(main, new int[][]{{445, 895}, {415, 845}, {385, 795}, {355, 745}, {325, 695}, {300, 650}, {300, 600}});
        click(main, R.id.main_filter_process);
        assertEquals(319, Image.getInstance().getWidth(), 5);
        assertEquals(619, Image.getInstance().getHeight(), 5);
    }

    @Test
    public void selectionLayersAreAddedEditedAndToggled() throws Exception {
        ActivityMain main = openEditor();
        // The first layer is the rectangle from (100, 100) to (300, 400), so (200, 250) lies
        // inside it and reads 0xff in the low byte, while (600, 900) lies outside and reads 0.
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, true);
        assertTrue(Settings.getInstance().isSelectionLayerCreated1() && Settings.getInstance().isSelected_SelectionLayer1());
        assertEquals(0xff, Image.getInstance().getSelectionLayer1().getPixel(200, 250) & 0xff);
        assertEquals(0, Image.getInstance().getSelectionLayer1().getPixel(600, 900) & 0xff);
        // With a single layer that is also selected, its selected marker, the edit button and the
        // add button are all shown.
        assertShown(main, R.id.main_filter_selected_1, R.id.main_filter_selection_edit, R.id.main_filter_selection_add);

        // Editing with inverse flips the mask: the rectangle reads 0 and the outside reads 0xff.
        layer(main, R.id.main_filter_selection_edit, EnumFilters.EDIT_SELECT_LAYER, false);
        assertEquals(0, Image.getInstance().getSelectionLayer1().getPixel(200, 250) & 0xff);
        assertEquals(0xff, Image.getInstance().getSelectionLayer1().getPixel(600, 900) & 0xff);

        // back from editing leaves the layer as it was
        click(main, R.id.main_filter_selection_edit);
        // The selection screen is created from the intent that main asked to start.
        Activity extra = AppStartTest.start(shadowOf(main).getNextStartedActivityForResult().intent);
        click(extra, R.id.filter_ext_inverse);
        // Back leaves without OK and nothing is handed to main, so the inverse made in this screen
        // must not reach layer 1.
        extra.onBackPressed();
        assertEquals(0, Image.getInstance().getSelectionLayer1().getPixel(200, 250) & 0xff);
        assertEquals(0xff, Image.getInstance().getSelectionLayer1().getPixel(600, 900) & 0xff);

        // A second add creates layer 2, which is then both created and selected.
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, false);
        assertTrue(Settings.getInstance().isSelectionLayerCreated2() && Settings.getInstance().isSelected_SelectionLayer2());
        assertShown(main, R.id.main_filter_selected_1, R.id.main_filter_selected_2);
        // with both layers there is nothing to add, and with both selected nothing to edit
        assertEquals(View.GONE, main.findViewById(R.id.main_filter_selection_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_filter_selection_edit).getVisibility());

        // Deselecting layer 1 swaps in its unselected marker, and the edit button shows again
        // because the two layers are no longer both selected.
        click(main, R.id.main_filter_selected_1);
        assertFalse(Settings.getInstance().isSelected_SelectionLayer1());
        assertShown(main, R.id.main_filter_unselected_1, R.id.main_filter_selected_2, R.id.main_filter_selection_edit);
        click(main, R.id.main_filter_unselected_1);
        assertTrue(Settings.getInstance().isSelected_SelectionLayer1());
        assertShown(main, R.id.main_filter_selected_1);
    }

    @Test
    public void clearedLayerIsRemoved() throws Exception {
        ActivityMain main = openEditor();
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, true);
        // Clearing the layer and confirming must remove layer 1 entirely: it is neither created
        // nor selected, add is offered again and its selected marker is gone.
        click(main, R.id.main_filter_selection_edit);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity extra = AppStartTest.start(started.intent);
        click(extra, R.id.filter_ext_clear);
        clickText(extra, "OK");
        // The result of the selection screen is delivered to main by hand, as in layer.
        shadowOf(main).receiveResult(started.intent, shadowOf(extra).getResultCode(), shadowOf(extra).getResultIntent());
        assertFalse(Settings.getInstance().isSelectionLayerCreated1() || Settings.getInstance().isSelected_SelectionLayer1());
        assertShown(main, R.id.main_filter_selection_add);
        assertEquals(View.GONE, main.findViewById(R.id.main_filter_selected_1).getVisibility());
    }

    @Test
    public void filterChangesOnlyTheSelectedLayer() throws Exception {
        ActivityMain main = openEditor();
        // A row-major copy taken before any filter, indexed as y * width + x.
        int[] original = pixels(Image.getInstance().getBitmap());
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, true);
        // Invert runs while layer 1, the rectangle, is selected.
        pick(main, EnumFilters.GROUP_BASIC, EnumFilters.INVERT);
        click(main, R.id.main_filter_process);
        int width = Image.getInstance().getWidth();
        // (200, 250) sits inside the rectangle and must change; (600, 900) sits outside and must
        // keep its original colour.
        assertTrue(original[250 * width + 200] != Image.getInstance().getBitmap().getPixel(200, 250));
        assertEquals(original[900 * width + 600], Image.getInstance().getBitmap().getPixel(600, 900));
    }

    @Test
    public void undoOfATrimGivesBothLayersTheRestoredSize() throws Exception {
        ActivityMain main = openEditor();
        // Two layers: a rectangle first, then a second layer made with inverse.
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, true);
        layer(main, R.id.main_filter_selection_add, EnumFilters.ADD_SELECT_LAYER, false);
        trim(main);
        click(main, R.id.main_filter_process);
        // After the processed trim, layer 2 has the cropped width.
        assertEquals(Image.getInstance().getWidth(), Image.getInstance().getSelectionLayer2().getWidth());

        // undo brings back the larger image, and each layer is made again at its size
        click(main, R.id.main_filter_undo);
        assertEquals(720, Image.getInstance().getWidth());
        assertEquals(960, Image.getInstance().getHeight());
        // Both layers are checked, because undo rebuilds each at the restored size.
        for (int layer = 1; layer <= 2; layer++) {
            Bitmap bitmap = layer == 1 ? Image.getInstance().getSelectionLayer1() : Image.getInstance().getSelectionLayer2();
            assertEquals("layer " + layer, 720, bitmap.getWidth());
            assertEquals("layer " + layer, 960, bitmap.getHeight());
        }
        // The backing array of layer 2 holds one value per pixel: 720 * 960 = 691200.
        assertEquals(720 * 960, Image.getInstance().getSelectionLayer2Array().length);
        // After undo, layer 2 counts as not created and its marker is hidden, even though its
        // bitmap has the full size.
        assertFalse(Settings.getInstance().isSelectionLayerCreated2());
        assertEquals(View.GONE, main.findViewById(R.id.main_filter_selected_2).getVisibility());
    }

    /** Opens Trim and drags its bottom right handle from the corner to (400, 700), then on to x 250 */
    private static void trim(ActivityMain main) {
        // The path starts 5 px inside the 720x960 corner to grab the bottom right handle; after
        // (400, 700) the points at x 320 and 250 only move left, and they test how far the handle
        // may follow.
        trim(main, new int[][]{{715, 955}, {670, 900}, {620, 850}, {570, 780}, {500, 700}, {450, 700}, {400, 700}, {320, 700}, {250, 700}});
    }

    /** Opens Trim and drags a handle along the path, lifting the finger at its end */
    private static void trim(ActivityMain main, int[][] path) {
        // Trim must be picked before the touches, so that the preview treats them as handle drags.
        pick(main, EnumFilters.GROUP_BASIC, EnumFilters.TRIM);
        for (int i = 0; i < path.length; i++) {
            // The first point is ACTION_DOWN and all later points are ACTION_MOVE; a path with one
            // point gives just a down and an up.
            touch(main, R.id.filter_main_preview, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, path[i][0], path[i][1]);
        }
        int[] end = path[path.length - 1];
        // The path needs at least one point; an empty path would index -1 here and throw.
        touch(main, R.id.filter_main_preview, MotionEvent.ACTION_UP, end[0], end[1]);
    }

    /**
     * Taps the layer button, and in the selection screen it opens either drags a rectangle from
     * (100, 100) to (300, 400) or inverts the layer; OK hands the result back to the editor.
     */
    private static void layer(ActivityMain main, int button, EnumFilters mode, boolean rectangle) throws Exception {
        click(main, button);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The button must open ActivityFilterExtra with "intFilter" set to the mode's ordinal; if
        // the extra is missing, the default -1 fails the check.
        assertEquals(ActivityFilterExtra.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(mode.ordinal(), started.intent.getIntExtra("intFilter", -1));
        Activity extra = AppStartTest.start(started.intent);
        if (rectangle) {
            // The rectangle shape is chosen before the two touches that set its corners.
            click(extra, R.id.filter_ext_shape);
            click(extra, R.id.filter_ext_selection_shape_rectangle);
            touch(extra, R.id.filter_filter_extra_preview, MotionEvent.ACTION_DOWN, 100, 100);
            touch(extra, R.id.filter_filter_extra_preview, MotionEvent.ACTION_DOWN, 300, 400);
        } else {
            click(extra, R.id.filter_ext_inverse);
        }
        clickText(extra, "OK");
        // OK must finish the selection screen; only then are the result code and intent it set
        // read and passed on.
        assertTrue(extra.isFinishing());
        // Robolectric does not route results between activities by itself, so the result is
        // delivered to main here.
        shadowOf(main).receiveResult(started.intent, shadowOf(extra).getResultCode(), shadowOf(extra).getResultIntent());
        EditorTest.idle();
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            // The resource entry name is used as the failure message, so a failing assertion names
            // the view that was not shown.
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
