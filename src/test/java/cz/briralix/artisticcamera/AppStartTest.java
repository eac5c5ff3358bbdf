/*
 * Drives the app from its launcher intent through the camera screen to the editor inside
 * Robolectric, after resetting the singletons. The helper start is also used by the camera screen
 * tests. It builds an activity through its full setup, answers any permission request as granted,
 * lets the main looper run, and renders the window to a PNG. The capture click queues work on the
 * main looper, which is idled before the next started activity is read.
 */
package cz.briralix.artisticcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the launcher activity from the manifest, the permissions granted as a user would at
 * the prompt, a photo taken with the camera stand-in, and the editor reached with it. Prints each
 * activity reached and writes a PNG of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
    }

    @Test
    public void startReachesTheCameraAndFromItTheEditor() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The intent is resolved from the manifest's launcher entry, so the assertion checks that
        // the manifest launches ActivityCamera.
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity camera = start(launch);
        assertEquals(ActivityCamera.class, camera.getClass());

        ((ActivityCamera) camera).cameraCaptureOnClicked(null);
        // Runs the work the capture posted, which is what starts the editor.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertNotNull("the photo opens the editor", next);
        Activity editor = start(next);
        assertEquals(ActivityMain.class, editor.getClass());
        // The cast fails with ClassCastException if the preview holds any other drawable type, and
        // with NullPointerException if it holds none, failing the test either way.
        ImageView preview = (ImageView) editor.findViewById(R.id.filter_main_preview);
        assertNotNull("the editor shows the photo", ((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    /** Starts an activity, grants what it asks for, prints it and writes its window to target/. */
    static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        // Only the last request is answered, so an activity that asks twice during setup has its
        // earlier request left unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // the prompt covers the activity while the user answers it
            controller.pause();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Activities queued before the grant are dropped, so the caller's
            // getNextStartedActivity sees only starts made after it.
            shadowOf(activity).clearNextStartedActivities();
            controller.resume();
        }
        // a frame for the layout that the activity's setup asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("Reached " + activity.getClass().getSimpleName());
        View window = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window that is not laid out would
        // have, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs simply returns false when the
        // folder already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
