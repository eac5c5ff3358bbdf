/*
 * Reports two cameras with fixed facing and orientation, and answers takePicture with a JPEG of
 * the current picture size, posted to the main looper.
 */
package cz.briralix.artisticcamera.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, for the tests and the start under Robolectric (a device is not
 * rebuilt here). It offers a back camera (id 0) and a front camera (id 1) and hands the JPEG
 * callback of takePicture a JPEG frame of the picture size the code set, where Robolectric's own
 * camera hands an empty array. Everything else is Robolectric's ShadowCamera.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    @RealObject
    private Camera mCamera;

    @Implementation
    protected static int getNumberOfCameras() {
        // Always two, unlike Android's Camera, which returns the number of cameras the device has.
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = (cameraId == 1) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = (cameraId == 1) ? 270 : 90;
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        // a plain frame: a grey ramp from left to right
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = 255 * (i % size.width) / size.width;
            pixels[i] = 0xff000000 | (grey << 16) | (grey << 8) | grey;
        }
        Bitmap frame = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        // a device delivers the picture later, on the thread that owns the camera
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, mCamera);
                }
            }
        });
    }
}
