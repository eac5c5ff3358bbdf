/*
 * Checks the editor's save and share actions in its main group. Saving asks for storage access,
 * then writes one file into DCIM/ARTCAM whose format follows Settings. Sharing writes a JPEG into
 * the cache folder and sends it through a chooser, using a content Uri from FileProvider. Files
 * are checked by decoding only their headers and comparing the type and size with Image's current
 * size. The test uses EditorTest.openEditor and OpenImageTest's helpers for tapping, prompting and
 * waiting.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import cz.briralix.artisticcamera.datatypes.EnumFileFormat;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving the editor's image to the save folder, and sharing it with another app.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
        // FileProvider keeps the roots it found, of an earlier test's app folders, in a static
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection needs setAccessible before the static field can be read
        // with get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void saveWritesAJpgToTheSaveFolder() throws Exception {
        Activity editor = EditorTest.openEditor();
        OpenImageTest.clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        OpenImageTest.clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_SAVE);
        // Granting runs the save, and answerPrompt idles the main looper, so the file exists by
        // the time the folder is listed.
        OpenImageTest.answerPrompt(editor, true);

        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        // The name needs the prefix, two six-digit groups and an upper-case extension; for
        // example, ACM_123456_654321.JPG matches.
        assertTrue(saved[0].getName(), saved[0].getName().matches("ACM_\\d{6}_\\d{6}\\.JPG"));
        assertDecodes(saved[0], "image/jpeg");
        // The confirmation toast names the file that was written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
    }

    @Test
    public void shareSendsAFileProviderUriThroughAChooser() throws Exception {
        Activity editor = EditorTest.openEditor();
        OpenImageTest.clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        OpenImageTest.clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_SHARE);

        // Share is not preceded by a storage prompt, and the chooser is the first activity it
        // starts.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cz.briralix.artisticcamera.fileprovider.free", stream.getAuthority());
        // the receiver finds the file behind the Uri
        File shared = new File(editor.getCacheDir(), "Artistic_Camera.jpg");
        // Querying through the content resolver checks that FileProvider maps the Uri to the cache
        // file, since the display name and size must match.
        try (Cursor cursor = editor.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(shared.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(shared.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertDecodes(shared, "image/jpeg");
    }

    @Test
    public void saveWaitsForStorageAccessAndFollowsTheFormat() throws Exception {
        Activity editor = EditorTest.openEditor();
        OpenImageTest.clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        OpenImageTest.clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_SAVE);
        OpenImageTest.answerPrompt(editor, false);
        assertEquals(editor.getString(R.string.allow_storage), ShadowToast.getTextOfLatestToast());
        // A refused prompt leaves not even the folder behind.
        assertFalse("nothing saved", saveFolder().exists());

        // PNG, as the full version's settings store it
        Settings.getInstance().setFileFormat(EnumFileFormat.PNG);
        // PNG is set directly on Settings, which bypasses the settings screen that refuses it in
        // this tier.
        OpenImageTest.clickItem(editor, R.id.main_gridview, EnumFilters.GROUP_MAIN);
        OpenImageTest.clickItem(editor, R.id.filters_gridview, EnumFilters.MAIN_SAVE);
        OpenImageTest.answerPrompt(editor, true);
        File[] saved = saveFolder().listFiles();
        // Exactly one file, so the refused attempt left nothing, and its extension is an
        // upper-case PNG.
        assertTrue(saved[0].getName(), saved.length == 1 && saved[0].getName().endsWith(".PNG"));
        assertDecodes(saved[0], "image/png");
    }

    private static File saveFolder() {
        // Saves go into an ARTCAM folder inside the public DCIM directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ARTCAM");
    }

    /** The editor reached with a photo from the camera screen. */

    /** The file is an image of that type, of the editor's image size. */
    private static void assertDecodes(File file, String type) throws Exception {
        // inJustDecodeBounds reads only the header, so no pixels are decoded but outMimeType,
        // outWidth and outHeight are filled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals(type, options.outMimeType);
        // Compared as arrays so that a failure shows both sizes. Unlike OpenImageTest.assertShows,
        // the orientation must match here.
        assertArrayEquals(new int[]{Image.getInstance().getWidth(), Image.getInstance().getHeight()},
                new int[]{options.outWidth, options.outHeight});
    }
}
