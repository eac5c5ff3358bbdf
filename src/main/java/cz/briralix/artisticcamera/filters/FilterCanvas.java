package cz.briralix.artisticcamera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;

import java.util.Random;

/**
 * Filter that makes canvas paintings.
 * 
 * The colors of input pixels are brightened or darkened according to the texture of the canvas.
 * 
 * The values of the input pixels array are not changed; results are written to the output
 * array.
 * 
 */
public class FilterCanvas implements FilterProcessInterface {

	/**
	 * Width and height of the whole image. Depends on the image size.
	 */
	private int mWidth, mHeight;

	/**
	 * Helper array for storing input pixel data (the original image data).
	 */
	private int[] mWorkingInputPixels;

	/**
	 * Helper array for storing output pixel data (the modified image data).
	 */
	private int[] mWorkingOutputPixels;

	/**
	 * Number of pixels of the image.
	 */
	private int mPixelsCount;

	/**
	 * True, if all arrays used by filter were assigned memory.
	 */
	private boolean mInitialized = true;

	/**
	 * Texture used as canvas.
	 */
	private Bitmap mCanvasTexture;

	/**
	 * Array of values from canvas texture used by filters. Can have different size
	 * then the texture if needed.
	 */
	private int[] mCanvasInputPixels;

	/**
	 * Side length of the scaled square canvas texture.
	 */
	private int mCanvasSide;

	/**
	 * True, if the filter settings were passed to the constructor and are used when
	 * process() function is called.
	 */
	private boolean mCommonProcess;

	/**
	 * True, if the filter thread is finished.
	 */
	public volatile boolean mThreadDone_1;

	/**
	 * True, if the filter thread is finished.
	 */
	public volatile boolean mThreadDone_2;

	public volatile boolean mThreadDone_3;

	/**
	 * Canvas size setting passed in the filter parameters.
	 */
	private int mCanvasSize;

	/**
	 * Constructor that doesn't need filter settings used for example when filter
	 * image is processed by another filter.
	 * 
	 * @param inputPixels pixels of the original image.
	 * @param outputPixels pixels of the image to be created.
	 * @param width image width.
	 * @param height image height.
	 * @param context context used for intended to read texture file.
	 */
	public FilterCanvas(int[] inputPixels, int[] outputPixels, int width, int height,
			Context context) {
		// Assigns size parameters:
		this.mWidth = width;
		this.mHeight = height;

		// Assigns input/output arrays:
		this.mWorkingInputPixels = inputPixels;
		this.mWorkingOutputPixels = outputPixels;

		constructorSetup(context);

		mCommonProcess = false;
	}

	/**
	 * Constructor that intended for normal use of the filter.
	 * 
	 * @param inputPixels pixels of the original image.
	 * @param outputPixels pixels of the image to be created.
	 * @param width image width.
	 * @param height image height.
	 * @param filterParameters Settings for the filter. Contains for all filters. Used only some
	 * values.
	 */
	public FilterCanvas(int[] inputPixels, int[] outputPixels, int width, int height,
			FilterParameters filterParameters) {
		// Assigns size parameters:
		this.mWidth = width;
		this.mHeight = height;

		// Assigns input/output arrays:
		this.mWorkingInputPixels = inputPixels;
		this.mWorkingOutputPixels = outputPixels;

		constructorSetup(filterParameters.mContext);

		mCanvasSize = filterParameters.mPixelSize;

		mCommonProcess = true;
	}

	/**
	 * Sets up resources for the filter. Used in constructor because it was
	 * included in both of them.
	 * 
	 * @param context context used for intended to read texture file.
	 */
	private void constructorSetup(Context context) {
		mPixelsCount = this.mWidth * this.mHeight;

		// Loads the image with canvas texture:
		BitmapFactory.Options opfactory = new BitmapFactory.Options();
		// Decodes at the stored pixel size with no density scaling, so the texture is the same on
		// every screen before it is rescaled to mCanvasSide.
		opfactory.inScaled = false;
		mCanvasTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.canvas_400, opfactory);
		// A failed decode leaves the filter uninitialized, and process() and processThread() then
		// return without writing output.
		if (mCanvasTexture == null) {
			mInitialized = false;
		}

		// Computes the square size of the canvas image:
		mCanvasSide = (int) (Image.getInstance().getShorterSide() / 3.6f);
		// Rounds the value down to a multiple of 40:
		mCanvasSide = (mCanvasSide / 40) * 40;

		// Worked numbers for mCanvasSide: a shorter side of 1080 gives 300, which is rounded down
		// to 280; a shorter side of 1000 gives 277, which is rounded down to 240.
		if (mInitialized) {
			try {
				mCanvasInputPixels = new int[mCanvasSide * mCanvasSide];

				Bitmap smallerCanvas = Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide,
						mCanvasSide, true);
				// A stride of mCanvasSide packs the rows back to back, matching the index
				// canvasYpos * mCanvasSide + canvasXpos used in canvas().
				smallerCanvas.getPixels(mCanvasInputPixels, 0, mCanvasSide, 0, 0, mCanvasSide,
						mCanvasSide);
			} catch (OutOfMemoryError e) {
				// If memory runs out, the filter is marked uninitialized, so no processing starts
				// and the output array is left as it was.
				mInitialized = false;
				mCanvasInputPixels = null;
			}
		}
	}

	/**
	 * Starts the processing of the image.
	 * 
	 * @param filterParameters Settings for the filter. Contains for all filters. Used only some
	 * values.
	 */
	public void process(FilterParameters filterParameters) {
		// When built with a Context, the size comes from the parameters passed here. When built
		// with FilterParameters, the size stored at construction is used instead. Preview is
		// always false from this entry point.
		if (!mCommonProcess) {
			if (mInitialized) {
				processThread(filterParameters.mPixelSize, false);
			}
		} else {
			if (mInitialized) {
				processThread(mCanvasSize, false);
			}
		}
	}

	/**
	 * Starts thread(s) of the filter.
	 * 
	 * This function is public to allow using of the filter in non-standard situations (for
	 * example when different image is needed).
	 * 
	 * @param canvasSize Size of the canvas. Passed separately, because it can vary according
	 * to different settings.
	 * @param preview True for preview, False for final image.
	 */
	public void processThread(final int canvasSize, final boolean preview) {
		if (mInitialized) {
			// The flags are cleared before any thread starts. Otherwise a true value left from the
			// previous call would end the wait early.
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			// The whole image is divided to three parts, each part is processed by one thread.
			new Thread(new Runnable() {
				// Bands for a height of 100 are rows 0 to 32, 33 to 65 and 66 to 99. The last band
				// takes the remainder, so every row is written exactly once and no two threads
				// write the same output row.
				public void run() {
					// Computes the first part of the image:
					canvas(canvasSize, preview, 0, mHeight / 3);
					mThreadDone_1 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					// Computes the second part of the image:
					canvas(canvasSize, preview, mHeight / 3, (mHeight / 3) * 2);
					mThreadDone_2 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					// Computes the third part of the image:
					canvas(canvasSize, preview, ((mHeight / 3) * 2), mHeight);
					mThreadDone_3 = true;
				}
			}).start();

			// Doesn't continue processing until all threads are done:
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3)
				;
		}
	}

	/**
	 * The actual filter function.
	 * 
	 * Each pixel is brightened or darkened by the value of the canvas texture at the same
	 * position, with a small random noise added.
	 * 
	 * @param canvasSize Size of the canvas. Passed separately, because it can vary according
	 * to different settings.
	 * @param preview True for preview, False for final image.
	 * @param startY Y coordinate where the filter should start.
	 * @param endY Y coordinate where the filter should stop.
	 */
	private void canvas(int canvasSize, boolean preview, int startY, int endY) {
		// Stores the color of the current pixel:
		int pixelIntensity;
		int rVal, gVal, blue;

		// Random generator used to add noise:
		Random rGen = new Random();

		if (mCanvasTexture != null) {
			for (int y = startY; y < endY; y++) {
				for (int x = 0; x < mWidth; x++) {

					pixelIntensity = mWorkingInputPixels[y * mWidth + x];

					rVal = ColorFilter.getRedComponent(pixelIntensity);
					gVal = ColorFilter.getGreenComponent(pixelIntensity);
					blue = ColorFilter.getBlueComponent(pixelIntensity);

					int canvasXpos, canvasYpos;
					// The setting decides how many image pixels share one texture pixel on each
					// axis. The final image uses 2, 3 or 4, and the preview uses 1, 1.5 or 2. Any
					// value other than 1 or 3 behaves like 2.
					if (preview) {
						switch (canvasSize) {
							case 1:
								canvasXpos = x;
								canvasYpos = y;
								break;
							case 3:
								canvasXpos = x / 2;
								canvasYpos = y / 2;
								break;
							case 2:
							default:
								canvasXpos = (int) (x / 1.5f);
								canvasYpos = (int) (y / 1.5f);
								break;
						}
					} else {
						switch (canvasSize) {
							case 1:
								canvasXpos = x / 2;
								canvasYpos = y / 2;
								break;
							case 3:
								canvasXpos = x / 4;
								canvasYpos = y / 4;
								break;
							case 2:
							default:
								canvasXpos = x / 3;
								canvasYpos = y / 3;
								break;
						}
					}

					// The texture is repeated over the whole image:
					canvasXpos = canvasXpos % mCanvasSide;
					canvasYpos = canvasYpos % mCanvasSide;

					int pixelCanvas = mCanvasInputPixels[canvasYpos * mCanvasSide + canvasXpos];
					// Only the lowest byte of the texture pixel, its blue channel, is used as the
					// canvas brightness.
					pixelCanvas = (pixelCanvas & 0x000000FF);
					// 148 is subtracted from the texture value so it can darken or brighten,
					// then the result is weakened by dividing by 3.1:
					pixelCanvas = (int) ((pixelCanvas - 148) / 3.1f);
					// Random number between 0 and 4 subtracted from the pixel:
					int randomSimulation = rGen.nextInt(5);
					// Worked numbers: texture byte 255 gives (255 - 148) / 3.1 = 34, 148 gives 0,
					// and 0 gives -47 because the cast truncates toward zero. After the noise the
					// offset lies between -51 and +34, and the same offset is added to all three
					// channels.
					pixelCanvas -= randomSimulation;

					// Prevents overflow:
					rVal = Math.min(rVal + pixelCanvas, 255);
					gVal = Math.min(gVal + pixelCanvas, 255);
					blue = Math.min(blue + pixelCanvas, 255);

					// Prevents underflow:
					rVal = Math.max(rVal, 0);
					gVal = Math.max(gVal, 0);
					blue = Math.max(blue, 0);

					// Color.rgb sets alpha to 255, so any alpha of the input pixel is dropped.
					mWorkingOutputPixels[y * mWidth + x] = Color.rgb(rVal, gVal, blue);
				}
			}
		}
	}
}
