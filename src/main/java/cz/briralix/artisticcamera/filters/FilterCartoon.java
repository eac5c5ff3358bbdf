package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

/**
 * Filter that creates cartoons.
 * 
 * The values of the input pixels array are not changed; results are written to the output
 * array.
 * 
 */
public class FilterCartoon implements FilterProcessInterface {
	
	/**
	 * Width and height of the whole image.
	 * Depends on the image size.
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
	 * Array for temporary pixels. Used by a filter. Used for storing pixels modified by previous filter.
	 */
	private int[] mTemporaryPixels = null;

	/**
	 * Intensity used for the filter.
	 */
	private EnumIntensity3 mIntensity;

	/**
	 * True, if all arrays used by filter were assigned memory.
	 */
	private boolean mInitialized = true;

	/**
	 * True, if the filter runs on all frames of the video.
	 */
	private boolean mVideo;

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
	 * Constructor that doesn't need filter settings used for example when filter
	 * image is processed by another filter.
	 * 
	 * @param inputPixels pixels of the original image.
	 * @param outputPixels pixels of the image to be created.
	 * @param width image width.
	 * @param height image height.
	 */
	public FilterCartoon(int[] inputPixels, int[] outputPixels, int width, int height) {
		this.mWidth = width;
		this.mHeight = height;

		this.mWorkingInputPixels = inputPixels;
		this.mWorkingOutputPixels = outputPixels;

		constructorSetup();

		mVideo = false;
		mCommonProcess = false;
	}

	/**
	 * Constructor intended for normal use of the filter.
	 * 
	 * @param inputPixels pixels of the original image.
	 * @param outputPixels pixels of the image to be created.
	 * @param width image width.
	 * @param height image height.
	 * @param filterParameters Settings for the filter. Contains for all filters. Used only some
	 * values.
	 * @param video True, if the filter runs on all frames of the video.
	 */
	public FilterCartoon(int[] inputPixels, int[] outputPixels, int width, int height,
			FilterParameters filterParameters, boolean video) {
		// Assigns size parameters:
		this.mWidth = width;
		this.mHeight = height;

		// Assigns input/output arrays:
		this.mWorkingInputPixels = inputPixels;
		this.mWorkingOutputPixels = outputPixels;

		constructorSetup();

		// Assigns filter settings:
		this.mVideo = video;
		mIntensity = filterParameters.mIntensity3;

		mCommonProcess = true;
	}

	/**
	 * Sets up resources for the filter. Used in constructor because it was
	 * included in both of them.
	 */
	private void constructorSetup() {
		mPixelsCount = this.mWidth * this.mHeight;

		try {
			// A full-size buffer is needed for the intermediate image. If it can't be allocated,
			// processThread() does nothing and the output array is left as it was.
			mTemporaryPixels = new int[mPixelsCount];
		} catch (OutOfMemoryError e) {
			mInitialized = false;
			mTemporaryPixels = null;
		}
	}

	/**
	 * Starts the processing of the image.
	 * 
	 * @param filterParameters Settings for the filter. Contains for all filters. Used only some
	 * values.
	 */
	public void process(FilterParameters filterParameters) {
		if (!mCommonProcess) {
			// When built without settings, intensity and preview come from the parameters passed
			// here. When built with settings, the stored intensity is used and the final image is
			// always made.
			processThread(filterParameters.mIntensity3, filterParameters.mPreview);
		} else {
			// Values were passed when constructor was called:
			processThread(mIntensity, false);
		}
	}

	/**
	 * Starts thread(s) of the filter.
	 * 
	 * This function is public to allow using of the filter in non-standard situations (for
	 * example when different image is needed).
	 * 
	 * @param intensity Intensity of the filter.
	 * @param preview True for preview, False for final image.
	 */
	public void processThread(final EnumIntensity3 intensity, final boolean preview) {
		if (mInitialized) {
			// Reduces the number of colors:
			cartoonReduceColors(intensity);

			// The flags are cleared before any thread starts. Otherwise a true value left from the
			// previous call would end the wait early.
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			// The whole image is divided to three parts, each part is processed by one thread.
			new Thread(new Runnable() {
				// Bands for a height of 100 are rows 0 to 32, 33 to 65 and 66 to 99, and the last
				// band takes the remainder.
				public void run() {
					// Computes the first part of the image:
					cartoonMatrix(preview, 0, mHeight / 3);
					mThreadDone_1 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					// Computes the second part of the image:
					cartoonMatrix(preview, mHeight / 3, (mHeight / 3) * 2);
					mThreadDone_2 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					// Computes the third part of the image:
					cartoonMatrix(preview, (mHeight / 3) * 2, mHeight);
					mThreadDone_3 = true;
				}
			}).start();

			// Doesn't continue processing until all threads are done:
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3)
				;

			// Edge detection in several passes, from light to dark edges:
			if (preview) {
				// Edge passes run only after all three bands are done, and they read and write the
				// output array in place. Each pass raises both thresholds and uses a darker edge
				// color. For the same intensity, the final image uses wider radii than the
				// preview. Intensities other than LOW use wider radii and higher upper thresholds
				// than LOW.
				EdgeDetection_Canny edgeCanny = new EdgeDetection_Canny(
						mWorkingOutputPixels, mWorkingOutputPixels, null, null, mWidth, mHeight,
						399);
				if (intensity == EnumIntensity3.LOW) {
					EdgeSettings edgeSettings = new EdgeSettings(0xFF0C0C0C);
					edgeCanny.setLowThreshold(0.14f);
					edgeCanny.setHighThreshold(0.9f);
					edgeSettings.mEdgeRadius = 1f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF0A0A0A);
					edgeCanny.setLowThreshold(0.19f);
					edgeCanny.setHighThreshold(1.2f);
					edgeSettings.mEdgeRadius = 1f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF080808);
					edgeCanny.setLowThreshold(0.26f);
					edgeCanny.setHighThreshold(1.6f);
					edgeSettings.mEdgeRadius = 1.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF020202);
					edgeCanny.setLowThreshold(0.36f);
					edgeCanny.setHighThreshold(2.9f);
					edgeSettings.mEdgeRadius = 1.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF000000);
					edgeCanny.setLowThreshold(0.5f);
					edgeCanny.setHighThreshold(4.9f);
					edgeSettings.mEdgeRadius = 2f;
					edgeCanny.process(edgeSettings, 4111);
				} else {
					EdgeSettings edgeSettings = new EdgeSettings(0xFF0C0C0C);
					edgeCanny.setLowThreshold(0.14f);
					edgeCanny.setHighThreshold(0.9f);
					edgeSettings.mEdgeRadius = 1f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF0A0A0A);
					edgeCanny.setLowThreshold(0.19f);
					edgeCanny.setHighThreshold(1.3f);
					edgeSettings.mEdgeRadius = 1.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF080808);
					edgeCanny.setLowThreshold(0.26f);
					edgeCanny.setHighThreshold(1.9f);
					edgeSettings.mEdgeRadius = 2f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF020202);
					edgeCanny.setLowThreshold(0.36f);
					edgeCanny.setHighThreshold(3.1f);
					edgeSettings.mEdgeRadius = 2.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF000000);
					edgeCanny.setLowThreshold(0.5f);
					edgeCanny.setHighThreshold(5.4f);
					edgeSettings.mEdgeRadius = 2.5f;
					edgeCanny.process(edgeSettings, 4111);
				}
			} else {
				EdgeDetection_Canny edgeCanny = new EdgeDetection_Canny(
						mWorkingOutputPixels, mWorkingOutputPixels, null, null, mWidth, mHeight,
						399);
				if (intensity == EnumIntensity3.LOW) {
					EdgeSettings edgeSettings = new EdgeSettings(0xFF0C0C0C);
					edgeCanny.setLowThreshold(0.14f);
					edgeCanny.setHighThreshold(0.9f);
					edgeSettings.mEdgeRadius = 1.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF0A0A0A);
					edgeCanny.setLowThreshold(0.19f);
					edgeCanny.setHighThreshold(1.2f);
					edgeSettings.mEdgeRadius = 2f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF080808);
					edgeCanny.setLowThreshold(0.26f);
					edgeCanny.setHighThreshold(1.6f);
					edgeSettings.mEdgeRadius = 2.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF020202);
					edgeCanny.setLowThreshold(0.36f);
					edgeCanny.setHighThreshold(2.9f);
					edgeSettings.mEdgeRadius = 2.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF000000);
					edgeCanny.setLowThreshold(0.5f);
					edgeCanny.setHighThreshold(4.9f);
					edgeSettings.mEdgeRadius = 3f;
					edgeCanny.process(edgeSettings, 4111);
				} else {
					EdgeSettings edgeSettings = new EdgeSettings(0xFF0C0C0C);
					edgeCanny.setLowThreshold(0.14f);
					edgeCanny.setHighThreshold(0.9f);
					edgeSettings.mEdgeRadius = 2f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF0A0A0A);
					edgeCanny.setLowThreshold(0.19f);
					edgeCanny.setHighThreshold(1.3f);
					edgeSettings.mEdgeRadius = 2.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF080808);
					edgeCanny.setLowThreshold(0.26f);
					edgeCanny.setHighThreshold(1.9f);
					edgeSettings.mEdgeRadius = 3f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF020202);
					edgeCanny.setLowThreshold(0.36f);
					edgeCanny.setHighThreshold(3.1f);
					edgeSettings.mEdgeRadius = 3.5f;
					edgeCanny.process(edgeSettings, 4111);

					edgeSettings = new EdgeSettings(0xFF000000);
					edgeCanny.setLowThreshold(0.5f);
					edgeCanny.setHighThreshold(5.4f);
					edgeSettings.mEdgeRadius = 4f;
					edgeCanny.process(edgeSettings, 4111);
				}
			}
		}
	}

	/**
	 * Calls the filter that modifies the input images in order to reduce number of colors.
	 * "Cartoonizes" the image by reducing the number of colors.
	 * 
	 * @param intensity Intensity of the filter.
	 */
	private void cartoonReduceColors(EnumIntensity3 intensity) {
		ColorFilter colorFilter = new ColorFilter();

		// Both branches leave the color-reduced image in mTemporaryPixels for cartoonMatrix().
		// Video frames skip the blur and don't touch the output array here. Still images are
		// reduced into the output array and then blurred into mTemporaryPixels.
		if (mVideo) {
			// Temporary image is processed when running on video:
			colorFilter.colorLevelsReduction(mWorkingInputPixels, mTemporaryPixels, mPixelsCount,
					6);
		} else {
			colorFilter
					.colorLevelsReduction(mWorkingInputPixels, mWorkingOutputPixels, mPixelsCount, 6);
			FilterBlur filterBlur = new FilterBlur(mWorkingOutputPixels, mTemporaryPixels, mWidth,
					mHeight);
			filterBlur.processThread(1, 2);
		}
	}

	/**
	 * Modifies the image by averaging each pixel with sampled neighbours of similar color.
	 * 
	 * @param preview True for preview, False for final image.
	 * @param startY Y coordinate where to start to process.
	 * @param endY Y coordinate where to stop processing.
	 */
	private void cartoonMatrix(boolean preview, int startY, int endY) {
		// Neighbours are read from mTemporaryPixels and results go to the output array. No pixel
		// read here is one already changed by this pass, and the three threads share the source
		// without writing to it.
		PixelOperation pixelOp = new PixelOperation(mTemporaryPixels, mWidth, mHeight);

		int matrixWH;
		int pixelStep;
		
		if(preview) {
			// Sample offsets are -9, -3, 3, 9 for the preview and -12, -4, 4, 12 for the final
			// image, on each axis, giving a 4 x 4 grid of 16 samples. Offset 0 is never in the
			// grid, so the centre pixel is counted only once, through the starting sums.
			matrixWH = 9;
			pixelStep = 6;
		} else {
			matrixWH = 12;
			pixelStep = 8;
		}

		// The one-pixel frame of the image is skipped, so this pass never writes the output there.
		// Outside video mode the frame keeps the reduced colors from cartoonReduceColors().
		if (startY == 0)
			startY = 1;
		if (endY == mHeight)
			endY = mHeight - 1;

		// On failure the band is left unwritten, but the calling thread still sets its done flag.
		if (!pixelOp.checkLinearArray()) {
			Log.e("ERR", "Not linear array!");
			return;
		}

		for (int y = startY; y < endY; y++) {
			for (int x = 1; x < mWidth - 1; x++) {

				// Offsets reach up to 12 pixels beyond the image edges, so all lookups go through
				// getSafePixel_LinearArray rather than direct indexing.
				int startProcessingPixel = pixelOp.getSafePixel_LinearArray(x, y);
				int startProcessRValue = ColorFilter.getRedComponent(startProcessingPixel);
				int startProcessGValue = ColorFilter.getGreenComponent(startProcessingPixel);
				int startProcessBValue = ColorFilter.getBlueComponent(startProcessingPixel);

				int countPixels = 1;

				int sumRValue = startProcessRValue;
				int sumGValue = startProcessGValue;
				int sumBValue = startProcessBValue;

				for (int dy = -matrixWH; dy <= matrixWH; dy += pixelStep) {
					for (int dx = -matrixWH; dx <= matrixWH; dx += pixelStep) {

						int pixel = pixelOp.getSafePixel_LinearArray(x + dx, y + dy);
						int redValue = ColorFilter.getRedComponent(pixel);
						int greenValue = ColorFilter.getGreenComponent(pixel);
						int blueValue = ColorFilter.getBlueComponent(pixel);

						// A neighbour joins the average only if every channel differs from the
						// centre by less than 20, so colors on the other side of an edge don't
						// blend in. For a centre of (100, 100, 100), the neighbour (119, 81, 100)
						// counts and (120, 100, 100) doesn't.
						if (Math.abs(startProcessRValue - redValue) < 20
								&& Math.abs(startProcessGValue - greenValue) < 20
								&& Math.abs(startProcessBValue - blueValue) < 20) {
							sumRValue += redValue;
							sumGValue += greenValue;
							sumBValue += blueValue;
							countPixels++;
						}
					}
				}

				// countPixels starts at 1 for the centre pixel, so it is never zero. It can reach
				// 17.
				int finalRValue = sumRValue / (countPixels);
				int finalGValue = sumGValue / (countPixels);
				int finalBValue = sumBValue / (countPixels);

				finalRValue = Math.min(finalRValue, 255);
				finalGValue = Math.min(finalGValue, 255);
				finalBValue = Math.min(finalBValue, 255);

				finalRValue = Math.max(finalRValue, 0);
				finalGValue = Math.max(finalGValue, 0);
				finalBValue = Math.max(finalBValue, 0);

				mWorkingOutputPixels[y * mWidth + x] = Color.rgb(finalRValue, finalGValue, finalBValue);
			}
		}
	}

	/**
	 * Changes color image pixels to grayscale.
	 */
	private void cartoonGrey() {
		// The red, green and blue weights add up to 1. This reads the output array and writes into
		// mTemporaryPixels.
		ColorFilter.convertToGrayIntensity(mWorkingOutputPixels, mTemporaryPixels, mPixelsCount, 0.25f, 0.55f, 0.2f);
	}

	/**
	 * Uses Sobel operator for edge detection. Not used now.
	 * 
	 * @param intensity
	 *            Intensity of the filter.
	 * @param preview
	 *            Not used.
	 * @param startY
	 *            Y coordinate where to start to process.
	 * @param endY
	 *            Y coordinate where to stop processing.
	 */
	private void cartoonEdges(EnumIntensity3 intensity, boolean preview, int startY, int endY) {
		int threshold;
		// LOW uses the higher threshold of 20 and dark grey edges. Every other intensity uses 12
		// and black edges.
		switch (intensity) {
		case LOW:
			threshold = 20;
			break;
		default:
			threshold = 12;
			break;
		}

		if (startY == 0)
			startY = 1;
		if (endY == mHeight)
			endY = mHeight - 1;

		EdgeDetection_Sobel sobel = new EdgeDetection_Sobel(mTemporaryPixels, null,
				mWidth, mHeight);

		for (int y = startY; y < endY; y++) {
			for (int x = 1; x < mWidth - 1; x++) {
				
				boolean edge = sobel.findThreshold(x, y, threshold, 4f, 1);

				if (edge) {
					switch (intensity) {
					case LOW:
						mWorkingOutputPixels[y * mWidth + x] = 0xFF101010;
						break;
					default:
						mWorkingOutputPixels[y * mWidth + x] = 0xFF000000;
						break;
					}
				} else {
					mWorkingOutputPixels[y * mWidth + x] = mWorkingOutputPixels[y * mWidth + x];
				}
			}
		}
	}
}
