/*
 * Loads a bitmap into the shared Image instance. It resets the adjusted flag and the filter and
 * undo counters in Settings, and may shrink the bitmap to the camera resolution limit. It then
 * picks the orientation passed to setBitmap and the setFileMod pair from the requested
 * orientation, the bitmap's shape and its EXIF orientation. A null bitmap leaves everything
 * untouched.
 */
package cz.briralix.artisticcamera.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumRotation;
import cz.briralix.artisticcamera.settings.Settings;

public class ImageUtilities {

	public static void loadImage(Bitmap bitmap, EnumOrientation orientation, int exifOrientation, boolean keepImageSize, Activity activity)
	{
		Log.i("ImageUtilities", "[loadImage]");
		if (bitmap!=null) {
			Settings.getInstance().setAdjusted(false);
			Settings.getInstance().resetFiltersCount();
			Settings.getInstance().resetUndoCount();

			// When keepImageSize is true, the bitmap goes through at its own size.
			if (!keepImageSize)
			{
				Bitmap b1 = null;
				int maxWidth, maxHeight;
				// The limit comes from the first entry of the camera resolution list when that
				// list is non-empty. Otherwise it comes from the separate width and height
				// settings.
				if (Settings.getInstance().getCameraResolutionList()==null || Settings.getInstance().getCameraResolutionList().isEmpty())
				{
					maxWidth = Settings.getInstance().getCameraResolutionWidth();
					maxHeight = Settings.getInstance().getCameraResolutionHeight();
				}
				else
				{				
					maxWidth = Settings.getInstance().getCameraResolutionList().get(0).x;
					maxHeight = Settings.getInstance().getCameraResolutionList().get(0).y;
				}

				int w,h;
				// w becomes the long side and h the short side, so the limit is applied the same
				// way to portrait and landscape bitmaps.
				if (bitmap.getWidth() >= bitmap.getHeight())
				{
					w = bitmap.getWidth();
					h = bitmap.getHeight();
				}
				else
				{
					w = bitmap.getHeight();
					h = bitmap.getWidth();			
				}

				// With no camera resolution known yet (0x0) there is no limit.
				if ((maxWidth > 0 && maxHeight > 0) && (w>maxWidth || h>maxHeight))
				{
					// Example: a 4000x3000 bitmap with a 1920x1080 limit gives ratios of 0.48 and
					// 0.36. The code uses 0.36, so w = 90*16 = 1440 and h = (int)67.5*16 = 1072.
					float proportionW = (float)maxWidth / (float)w;
					float proportionH = (float)maxHeight / (float)h;

					// Scale by the smaller ratio, rounding both sides down to a multiple of 16
					if (proportionW < proportionH)
					{
						h = ((int)((float)h * proportionW / 16)) * 16;
						w = ((int)((float)w * proportionW / 16)) * 16;
					}
					else
					{
						h = ((int)((float)h * proportionH / 16)) * 16;
						w = ((int)((float)w * proportionH / 16)) * 16;
					}

					// Swaps the sides back for a portrait-shaped source, because w and h were
					// normalized above.
					if (bitmap.getWidth() < bitmap.getHeight())
					{ int t = w; w = h; h = t; }

					b1 = Bitmap.createScaledBitmap(bitmap,w, h, false);
					// The caller's bitmap is recycled once a scaled copy exists, so the caller
					// must not use it afterwards.
					bitmap.recycle();
					bitmap = b1;
				}
			}
			
			if (orientation == EnumOrientation.LANDSCAPE)
			{
				Log.i("ImageUtilities", "[loadImage] LANDSCAPE");
				// A square bitmap takes the else branch along with portrait-shaped ones.
				if (bitmap.getWidth() > bitmap.getHeight())
				{
					Log.i("ImageUtilities", "[loadImage] Width > Height");
					// NORMAL and unknown EXIF values share the same steps and record (NONE,
					// CCW_90). ROTATE_90 records (CW_90, NONE). ROTATE_270 records the same pair
					// but rotates the image first.
					switch (exifOrientation)
					{
					case ExifInterface.ORIENTATION_NORMAL:
						Log.i("ImageUtilities", "[loadImage] EXIF - 1");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CCW 90
						Image.getInstance().setFileMod(EnumRotation.NONE, EnumRotation.CCW_90);
						break;

					case ExifInterface.ORIENTATION_ROTATE_90:
						Log.i("ImageUtilities", "[loadImage] EXIF - 6 (90degree)");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);
												
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						Log.i("ImageUtilities", "[loadImage] EXIF - 8 (270degree)");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CW 90
						Image.getInstance().rotate(activity);
						Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);
						break;
						
					default:
						Log.i("ImageUtilities", "[loadImage] EXIF - 0");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CCW 90
						Image.getInstance().setFileMod(EnumRotation.NONE, EnumRotation.CCW_90);
						break;
					}
				}
				else
				{
					Log.i("ImageUtilities", "[loadImage] Width <= Height");
					Log.i("ImageUtilities", "[loadImage] EXIF - 0");
					Image.getInstance().setBitmap(bitmap, true, EnumOrientation.PORTRAIT, activity);
					// The bitmap is set as PORTRAIT first and then switched, unlike the portrait
					// branch, which keeps PORTRAIT.
					Image.getInstance().changeOrientation(EnumOrientation.LANDSCAPE, activity);
					Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);
				}
			}
			else
			{
				Log.i("ImageUtilities", "[loadImage] PORTRAIT");
				// The EXIF handling here matches the landscape branch case for case.
				if (bitmap.getWidth() > bitmap.getHeight())
				{
					Log.i("ImageUtilities", "[loadImage] Width > Height");
					switch (exifOrientation)
					{
					case ExifInterface.ORIENTATION_NORMAL:
						Log.i("ImageUtilities", "[loadImage] EXIF - 1");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CCW 90
						Image.getInstance().setFileMod(EnumRotation.NONE, EnumRotation.CCW_90);

						break;

					case ExifInterface.ORIENTATION_ROTATE_90:
						Log.i("ImageUtilities", "[loadImage] EXIF - 6 (90degree)");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);

						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						Log.i("ImageUtilities", "[loadImage] EXIF - 8 (270degree)");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CW 90
						Image.getInstance().rotate(activity);

						Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);
						break;
						
					default:
						Log.i("ImageUtilities", "[loadImage] EXIF - 0");
						Image.getInstance().setBitmap(bitmap, true, EnumOrientation.LANDSCAPE, activity);
						//Rotate CCW 90
						Image.getInstance().setFileMod(EnumRotation.NONE, EnumRotation.CCW_90);
						break;
					}
				}
				else
				{
					Log.i("ImageUtilities", "[loadImage] Width <= Height");
					Log.i("ImageUtilities", "[loadImage] EXIF - 0");
					// A portrait-shaped bitmap keeps PORTRAIT with no orientation change, and
					// records (CW_90, NONE) as in the landscape branch.
					Image.getInstance().setBitmap(bitmap, true, EnumOrientation.PORTRAIT, activity);
					Image.getInstance().setFileMod(EnumRotation.CW_90, EnumRotation.NONE);
				}
			}
		}
	}
}
