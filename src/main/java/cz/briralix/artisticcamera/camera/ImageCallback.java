/*
 * Receives the picture decoded after a capture, once the camera has been closed; the bitmap is
 * null when decoding fails.
 */
package cz.briralix.artisticcamera.camera;

import android.graphics.Bitmap;

public interface ImageCallback
{
	public void Callback(Bitmap picture_bitmap);
}
