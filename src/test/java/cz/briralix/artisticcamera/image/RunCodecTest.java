/*
 * Runs the editor's video filtering and the camera's recording hand-off end to end under
 * Robolectric, with codec shadows that copy each frame unchanged, so the saved file can be checked
 * byte by byte. setUp resets the app, makes AsyncTasks run on the calling thread and registers the
 * pass-through codecs. makeVideo then registers a synthetic track at a path, and each test
 * triggers the app and idles the main looper before asserting. The timed extractor shadow gives
 * each frame a timestamp, and the expected 15 s output length depends on those times.
 */
package cz.briralix.artisticcamera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import cz.briralix.artisticcamera.ActivityCamera;
import cz.briralix.artisticcamera.ActivityMain;
import cz.briralix.artisticcamera.AppProcess;
import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.camera.CameraDeviceManager;
import cz.briralix.artisticcamera.data.DataContainer;
import cz.briralix.artisticcamera.datatypes.EnumFilters;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The video paths on Robolectric's codec stand-ins: the "video" is raw I420 frames, which the
 * stand-in decoder and encoder pass through and the stand-in muxer writes as they come. The
 * AsyncTasks run inline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunCodecTest.ShadowTimedMediaExtractor.class)
public class RunCodecTest {

    private static final int WIDTH = 32;
    private static final int HEIGHT = 16;
    /**
     * I420 holds a full-size luma plane followed by quarter-size U and V planes, so 32 × 16 gives
     * 512 + 128 + 128 = 768 bytes per frame.
     */
    private static final int FRAME_SIZE = WIDTH * HEIGHT * 3 / 2;

    /** The stand-in extractor with sample times: sample n is at n seconds. */
    @Implements(MediaExtractor.class)
    public static class ShadowTimedMediaExtractor extends ShadowMediaExtractor {
        /**
         * Counts the advances made on this extractor and starts at zero, so the first sample is at
         * 0 s.
         */
        private int mSample;

        @Implementation
        protected boolean advance() {
            // It is incremented before delegating, so the time read after this call belongs to the
            // new current sample: after three advances it reports 3 000 000.
            mSample++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // The value is in microseconds, as MediaExtractor reports. The long literal keeps the
            // multiplication from overflowing int past about 2147 samples.
            return mSample * 1000000L;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
        // Executes each AsyncTask as soon as it is submitted, so background work happens on the
        // test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // one frame per codec buffer
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(FRAME_SIZE, FRAME_SIZE, (in, out) -> out.put(in));
        // The same config is used for decoding and encoding, so a frame reaches the muxer exactly
        // as the app's filter left it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
    }

    /** A 20 s grey video (luma 50), one frame a second, at file for the stand-in extractor. */
    private static File makeVideo(File file) {
        byte[] frames = new byte[20 * FRAME_SIZE];
        for (int i = 0; i < frames.length; i++) {
            // Within each frame, indices below WIDTH * HEIGHT are luma and are set to 50, and the
            // rest are chroma at the neutral 128. For example, index 900 gives 900 % 768 = 132,
            // which is below 512, so it is luma.
            frames[i] = (byte) ((i % FRAME_SIZE < WIDTH * HEIGHT) ? 50 : 128);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
        // The bytes are registered under the file's path only and makeVideo writes nothing to the
        // file, so the extractor finds the track by that path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, frames);
        return file;
    }

    /** Renders the grey video through filter from the editor, and gives the saved file's bytes. */
    private static byte[] render(EnumFilters filter) throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        DataContainer data = DataContainer.getInstance();
        data.setVideoProcessing(true);
        data.setVideoURI(Uri.fromFile(makeVideo(new File(activity.getFilesDir(), "in.mp4"))));
        data.setVideoFilter1(filter);
        data.setVideoFiltersCount(1);

        activity.filterMainVideoProcessOnClicked(null);
        // Runs the queued main-thread work so that processing completes before the running flag
        // and the output folder are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(data.isVideoProcessRunning());
        File[] out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ARTCAM").listFiles();
        // Exactly one output is expected, so a second saved file fails this count.
        assertEquals("saved videos", 1, out.length);
        return Files.readAllBytes(out[0].toPath());
    }

    @Test
    public void freeRenderHoldsTheFirstSecondsFiltered() throws Exception {
        byte[] video = render(EnumFilters.INVERT);
        // the free version's 15 s of the 20, each frame's luma inverted
        assertEquals(15 * FRAME_SIZE, video.length);
        for (int i = 0; i < video.length; i++) {
            // Only luma is checked: an inverted 50 lands near 205, well above 150, while an
            // unfiltered 50 would fail.
            if (i % FRAME_SIZE < WIDTH * HEIGHT) {
                assertTrue("luma at " + i, (video[i] & 0xFF) > 150);
            }
        }
    }

    @Test
    public void warmFilterTintsTheVideo() throws Exception {
        byte[] video = render(EnumFilters.WARM);
        // grey frames come out warmer: less blue (U) and more red (V) than the grey's 128
        int u = WIDTH * HEIGHT;
        // The U plane starts right after luma at 512, and V starts after the 128-byte U plane at
        // 640. Only the first frame's first chroma sample is checked.
        int v = u + WIDTH * HEIGHT / 4;
        assertTrue("blue " + (video[u] & 0xFF), (video[u] & 0xFF) < 128);
        assertTrue("red " + (video[v] & 0xFF), (video[v] & 0xFF) > 128);
    }

    @Test
    public void cameraRecordingOpensInTheEditorPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click starts recording and the second stops it, which starts the editor with
        // the recording's URI in the intUri extra.
        camera.cameraVideoCaptureOnClicked(null);
        assertTrue("the recorder's folder", CameraDeviceManager.getVideoFile().getParentFile().isDirectory());
        camera.cameraVideoCaptureOnClicked(null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        // Gives the recorded path a synthetic track so the editor has frames to decode.
        makeVideo(new File(Uri.parse(next.getStringExtra("intUri")).getPath()));

        ActivityMain editor = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // RunPreview showed the first frame; on an error it shows none
        assertNotNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.filter_main_preview)).getDrawable()).getBitmap());
    }

    @Test
    public void recordingWithTheCameraRefusedHandsNothingOn() throws Exception {
        ActivityCamera camera = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        // Uses the camera's own request code so the denial below answers that prompt.
        int prompt = shadowOf(camera).getLastRequestedPermission().requestCode;
        // Clears earlier launches, so the null check fails only if one of the two clicks starts an
        // activity.
        shadowOf(camera).clearNextStartedActivities();
        camera.onRequestPermissionsResult(prompt, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        camera.cameraVideoCaptureOnClicked(null);
        camera.cameraVideoCaptureOnClicked(null);
        assertNull("no recording ran", shadowOf(camera).getNextStartedActivity());
    }
}
