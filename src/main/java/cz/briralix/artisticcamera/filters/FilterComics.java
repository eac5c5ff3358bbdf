/*
 * Turns a buffer of packed RGB pixels, indexed x + width*y, into a comic-book style image in
 * several passes over shared int arrays. process builds pattern masks, then normalizes each pixel
 * in three worker threads and smooths the result unless in video mode. Three more threads then
 * flatten colours into areas, followed by a grey-intensity pass. Each block is then overlaid with
 * a pattern chosen by its hue and made denser as it gets darker, and Canny edge detection runs
 * last. The passes must run in this order because later ones read the buffers that earlier ones
 * filled. Callers must pass arrays of at least width*height entries.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity2;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

/**
 * Algorithm:
 * Image smoothing + Tone mapping + Image recognition + Rasterization + Edge preserving
 */
public class FilterComics implements FilterProcessInterface {

	// Local variables
	// -------------------------------------------
	// Source image reference
	private int[] mWorkingInputPixels = null;

	/**
	 * Holds each pass's result in place; the colour-area and raster passes both read it and write
	 * it back.
	 */
	private int[] mWorkingOutputPixels = null;
	/**
	 * Scratch buffer of width*height pixels allocated in constructorSetup and shared with the
	 * blur, grey and edge passes; it is null if allocation failed.
	 */
	private int[] mTemporaryPixels = null;

	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Equals width*height; it is the upper bound used when splitting per-pixel work into thirds.
	 */
	private int mPixelsCount = 0;

	/**
	 * Completion flags for the three workers of each parallel pass. They are volatile, so once
	 * process sees a flag set it also sees every array write that worker made before setting it.
	 */
	public volatile boolean mThreadDone_1 = false;
	public volatile boolean mThreadDone_2 = false;
	public volatile boolean mThreadDone_3 = false;

	/**
	 * Preview masks are 12x12 tiles with 6 density levels and final masks are 24x24 with 12
	 * levels. The tile size is also the block stride used by rasterizeColorRaster.
	 */
	private final int RASTER_MASK_SIZE_PREV = 12;
	private final int RASTER_MASK_STEPS_PREV = 6;
	private final int RASTER_MASK_SIZE_FIN = 24;
	private final int RASTER_MASK_STEPS_FIN = 12;

	/**
	 * Each mask is indexed [level][x][y] and holds only 0xffffffff (white) or 0xff000000 (black).
	 * Level 0 is the densest black pattern and the top level is all white.
	 */
	private int[][][] mRasterMaskCross_Preview;
	private int[][][] mRasterMaskLineHLight_Preview;
	private int[][][] mRasterMaskLineHDark_Preview;
	private int[][][] mRasterMaskLineVDark_Preview;

	private int[][][] mRasterMaskDiag1_Preview;
	private int[][][] mRasterMaskDiag2_Preview;
	private int[][][] mRasterMaskRect_Preview;
	private int[][][] mRasterMaskCircle_Preview;

	/**
	 * Final-quality counterparts of the preview masks; createRasterMap builds only the set that
	 * matches its preview argument.
	 */
	private int[][][] mRasterMaskCross_Final;
	private int[][][] mRasterMaskLineHLight_Final;
	private int[][][] mRasterMaskLineHDark_Final;
	private int[][][] mRasterMaskLineVDark_Final;

	private int[][][] mRasterMaskDiag1_Final;
	private int[][][] mRasterMaskDiag2_Final;
	private int[][][] mRasterMaskRect_Final;
	private int[][][] mRasterMaskCircle_Final;
	// -------------------------------------------

	// Common things
	// -------------------------------------------
	private boolean mCommonProcess = false;
	/**
	 * Cleared when an allocation throws OutOfMemoryError; process does nothing while it is false.
	 */
	private boolean mInitialized = true;
	/**
	 * When true, the blur is skipped and comicsMatrix samples the output buffer instead of
	 * mTemporaryPixels.
	 */
	private boolean mVideo;
	// -------------------------------------------

	/**
	 * Constructor
	 */
	public FilterComics(int[] workingInputPixels, int []workingOutputPixels, int width, int height) {
		// Initialization
		// ------------------------------------
		mWidth = width;
		// Still-image constructor: mVideo and mCommonProcess stay false, so
		// process(FilterParameters) follows the parameters' preview flag.
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;
		constructorSetup();
		mVideo = false;
		// ------------------------------------

		mCommonProcess = false;
	}

	/**
	 * Sets mCommonProcess, so process(FilterParameters) ignores the parameters' preview flag and
	 * always renders at final quality; video chooses whether blurring is skipped.
	 */
	public FilterComics(int[] workingInputPixels, int []workingOutputPixels, int width, int height, boolean video) {
		// Initialization
		// ------------------------------------
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;
		constructorSetup();
		mVideo = video;
		// ------------------------------------

		mCommonProcess = true;
	}

	/**
	 * Allocates the scratch buffer. On OutOfMemoryError the filter is marked uninitialized instead
	 * of throwing, so process later returns without touching any buffer.
	 */
	private void constructorSetup()
	{
		mPixelsCount = mWidth * mHeight;
		try {
			mTemporaryPixels = new int[mPixelsCount];
		} catch (java.lang.OutOfMemoryError e) {
			mInitialized = false;
			mTemporaryPixels = null;
		}
	}

	/**
	 * With the four-argument constructor the preview flag comes from params; with the
	 * five-argument one, final quality is used every time.
	 */
	@Override
	public void process(final FilterParameters params) {
		if (mCommonProcess == false) {
			process(params.mPreview);
		} else {
			process(false);
		}
	}

	/**
	 * Process
	 */
	public void process(final boolean preview) {
		// Every pass is skipped when the scratch allocation failed. The passes below run strictly
		// in sequence, and each parallel pass waits for its three threads before the next step
		// starts.
		if (mInitialized) {
			// Create raster map
			// ------------------------
			createRasterMap(preview);
			// ------------------------

			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;

			// Color intensity reducing
			// ------------------------
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The pixel range is split into thirds by index, and the last thread runs to
					// mPixelsCount so the remainder is covered. For example, 10 pixels split as
					// 0-2, 3-5 and 6-9.
					comicsReduceIntensity(0, mPixelsCount / 3);
					mThreadDone_1 = true;
				}}).start();

			new Thread(new Runnable() {
				@Override
				public void run() {
					comicsReduceIntensity(mPixelsCount / 3, 2 * (mPixelsCount / 3));
					mThreadDone_2 = true;
				}}).start();

			new Thread(new Runnable() {
				@Override
				public void run() {
					comicsReduceIntensity(2 * (mPixelsCount / 3), mPixelsCount);
					mThreadDone_3 = true;
				}}).start();

			// Busy-wait join: the calling thread spins until all three volatile flags are true, so
			// the next pass never reads half-written pixels.
			while(!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)) {
				// NOP
			}

			// Image smoothing
			// ------------------------
			if (mVideo == false) {
				// In video mode this step is skipped. Otherwise the output and scratch buffers go
				// to FilterBlur, and comicsMatrix then samples mTemporaryPixels rather than the
				// output.
				FilterBlur filterBlur = new FilterBlur(mWorkingOutputPixels, mTemporaryPixels, mWidth, mHeight);
				filterBlur.processThread(1, 2);
			}
			// ------------------------

			mThreadDone_1 = false;
			// The first parallel pass left all three flags true, so they must be reset here.
			// Without the reset the wait loop below would exit at once.
			mThreadDone_2 = false;
			mThreadDone_3 = false;

			// Create matrix image
			// ------------------------
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Rows are split into thirds the same way; for example, height 100 gives rows
					// 0-32, 33-65 and 66-99. comicsMatrix itself drops the first and last image
					// rows.
					comicsMatrix(preview, 0, mHeight/3);
					mThreadDone_1 = true;
				}}).start();

			new Thread(new Runnable() {
				@Override
				public void run() {
					comicsMatrix(preview, mHeight/3, 2 * (mHeight/3));
					mThreadDone_2 = true;
				}}).start();

			new Thread(new Runnable() {
				@Override
				public void run() {
					comicsMatrix(preview, 2 * (mHeight/3), mHeight);
					mThreadDone_3 = true;
				}}).start();

			while(!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)) {
				// NOP
			}
			// ------------------------

			// Grey image
			// ------------------------
			comicsGrey();
			// ------------------------

			// Rasterize
			// ------------------------
			rasterizeColorRaster(preview);
			// ------------------------

			// Edge detection
			// ------------------------
			EdgeDetection_Canny edgeDetection_Canny = new EdgeDetection_Canny(mWorkingInputPixels, mWorkingOutputPixels, null, mTemporaryPixels, mWidth, mHeight, 47);

			// Canny receives the original input pixels, the output buffer and mTemporaryPixels,
			// with opaque black as the edge colour and thresholds of 1.0 and 6.0.
			EdgeSettings edgeSettings = new EdgeSettings(0xff000000);
			edgeDetection_Canny.setLowThreshold(1.0f);
			edgeDetection_Canny.setHighThreshold(6.0f);
			// Only the edge radius differs between the two modes: 1.0 for preview and 2.0 for
			// final, with the same second argument to process.
			if (preview)
			{
				edgeSettings.mEdgeRadius = 1.0f;
				edgeDetection_Canny.process(edgeSettings, 4111);
			} else {
				edgeSettings.mEdgeRadius = 2.0f;
				edgeDetection_Canny.process(edgeSettings, 4111);
			}
			// ------------------------

		}
	}

	/**
	 * Reduce color
	 */
	private void comicsReduceIntensity(int idxStart, int idxEnd) {
		// Each worker creates its own ColorSpaceHSV, so no converter instance is shared between
		// threads. Every input pixel in [idxStart, idxEnd) is passed through normalizeValueRGB
		// with 52 and stored at the same output index.
		ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();

		for (int idx = idxStart; idx < idxEnd; idx++) {
			// Intensity value
			mWorkingOutputPixels[idx] = colorSpaceHSV.normalizeValueRGB (mWorkingInputPixels[idx], 52);
		}
	}

	/**
	 * Create comics different color areas
	 */
	private void comicsMatrix(final boolean preview, int yStart, int yEnd) {

		// In video mode the source is the output buffer itself, which this same call also writes;
		// otherwise the source is mTemporaryPixels.
		PixelOperation pixelOp = null;
		
		if (mVideo) {
			pixelOp = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
		} else {
			pixelOp = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
		}
		
		// Convert px determinate
		int size, steps;
		// Offsets run from -size to +size in the given step: preview gives -9, -3, 3, 9 and final
		// gives -12, -4, 4, 12. Both modes therefore take 16 samples per pixel. Offset 0 is never
		// sampled, which is why the centre colour is preloaded into the sums.
		if (preview) {
			size = 9;
			steps = 6;
		} else {
			size = 12;
			steps = 8;
		}

		// The first and last image rows are excluded here, and the first and last columns by the x
		// loop.
		if (yStart == 0) {
			yStart +=1;
		}

		if (yEnd == mHeight) {
			yEnd -=1;
		}

		// If the linear-array check fails, an error is logged and this row range of the output is
		// left unchanged.
		if (pixelOp.checkLinearArray()) {
			for (int y = yStart; y < yEnd; y++) {
				for (int x = 1; x < mWidth - 1; x++) {
					int px = 0, pxCenter, intCenterR, intCenterG, intCenterB;

					// Init color
					px = pixelOp.getSafePixel_LinearArray(x, y);
					pxCenter = px;
					int colorR = (pxCenter & 0x00ff0000) >> 16;
					int colorG = (pxCenter & 0x0000ff00) >> 8;
					int colorB = (pxCenter & 0x000000ff);

					// Integer to make color interference
					intCenterR = colorR;
					// The sums start with the centre's own channels, matching identifier starting
					// at 1.
					intCenterG = colorG;
					intCenterB = colorB;

					// Identifier is a center - so start with 1, not with 0
					int identifier = 1;

					// Frame for search around pixel
					for (int dY = -size; dY <= size; dY += steps) {
						for (int dX = -size; dX <= size; dX += steps) {
							// Read pixel
							px = pixelOp.getSafePixel_LinearArray(x + dX, y + dY);
							int colorPxR = (px & 0x00ff0000) >> 16;
							int colorPxG = (px & 0x0000ff00) >> 8;
							int colorPxB = (px & 0x000000ff);

							// It is a little trick - because the image is
							// colorful I can take every pixel with minor
							// difference
							int intensityDiff = 15;
							// A sample joins the average only if each of its channels differs from
							// the centre's by less than 15. Example: centre (100,100,100) with
							// accepted samples (110,95,105) and (90,112,100) gives sums 300, 307,
							// 305 over 3, i.e. (100,102,101).
							if ((Math.abs(colorR - colorPxR) < intensityDiff) && (Math.abs(colorG - colorPxG) < intensityDiff)
									&& (Math.abs(colorB - colorPxB) < intensityDiff)) {
								intCenterR += colorPxR;
								intCenterG += colorPxG;
								intCenterB += colorPxB;
								identifier++;
							}
						}
					}

					// "Center frame" color
					intCenterR = intCenterR / identifier;
					intCenterG = intCenterG / identifier;
					intCenterB = intCenterB / identifier;

					// To avoid some problem - equalize
					colorR = Math.min(intCenterR, 255);
					colorG = Math.min(intCenterG, 255);
					colorB = Math.min(intCenterB, 255);
					colorR = Math.max(colorR, 0);
					colorG = Math.max(colorG, 0);
					colorB = Math.max(colorB, 0);

					// Write to the pixel
					mWorkingOutputPixels[x + mWidth * y] = Color.rgb(colorR, colorG, colorB);
				}
			}
		} else {
			Log.e("ERR", "Not linear array!");
		}
	}

	/**
	 * Rasterize color raster map
	 */
	private void rasterizeColorRaster(final boolean preview) {
		// Visits block origins on a grid whose stride is the tile size; for example, a
		// 100-pixel-wide preview image gives x origins 0, 12, ..., 96. The last block in each
		// direction may run past the image, and the callees' bounds checks clip it.
		int x, y;

		int step_x, step_y;

		if (preview) {
			step_x = RASTER_MASK_SIZE_PREV;
			step_y = RASTER_MASK_SIZE_PREV;
		} else {
			step_x = RASTER_MASK_SIZE_FIN;
			step_y = RASTER_MASK_SIZE_FIN;
		}
		Log.e("COMICS", "rasterizeColorRaster ");
		for (y = 0; y < mHeight; y += step_y) {
			for (x = 0; x < mWidth; x += step_x) {
				// Find colour and rasterize the colour block
				setIntensityRasterMap(x, y, preview);
			}
		}
	}

	/**
	 * Passes the output and scratch buffers for all mPixelsCount pixels to
	 * ColorFilter.convertToGrayIntensity, with channel weights 0.25, 0.55 and 0.20, which sum to
	 * 1.0.
	 */
	private void comicsGrey() {
		// Grey all the image
		ColorFilter.convertToGrayIntensity(mWorkingOutputPixels, mTemporaryPixels, mPixelsCount, 0.25f, 0.55f, 0.20f);
	}

	/**
	 * Create comics contours
	 */
	private void comicsEdges(EnumIntensity2 intensityEdge, final boolean preview, int yStart, int yEnd) {
		// Geting Edges
		// -------------------------
		int sobelEdge_px = 24;

		// For each pixel away from the image border, queries the Sobel detector built over
		// mTemporaryPixels with 24 and 4.0. Where it reports true, the output pixel is painted
		// opaque black.
		float sobelEdge_Intensity = 4.0f;

		int identifier = 1;

		if (yStart == 0) {
			yStart +=1;
		}

		if (yEnd == mHeight) {
			yEnd -=1;
		}

		PixelOperation pixelOp = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);

		if (pixelOp.checkLinearArray()) {
			EdgeDetection_Sobel edges = new EdgeDetection_Sobel(mTemporaryPixels, null, mWidth, mHeight);

			for (int y = yStart; y < yEnd; y++) {
				for (int x = 1; x < mWidth - 1; x++) {

					identifier = 1;
					if (edges.findThreshold(x, y, sobelEdge_px, sobelEdge_Intensity, identifier) == true) {
						switch (intensityEdge) {
							case LOW:
								pixelOp.setSafePixel_LinearArray(x, y, 0xff000000);
								break;
							default:
								pixelOp.setSafePixel_LinearArray(x, y, 0xff000000);
								break;
						}
					} else {
						mWorkingOutputPixels[x + mWidth * y] = mWorkingOutputPixels[x + mWidth * y];
					}
				}
			}
		} else {
			Log.e("ERR", "Not linear array!");
		}
		// -------------------------
	}

	/**
	 * Create rasterization masks, one set of intensity steps per pattern.
	 */
	private boolean createRasterMap(boolean preview)
	{
		// Create raster mask
		// -------------------------
		try {
			// Allocates the eight masks for the chosen quality only. On OutOfMemoryError the mask
			// references of both sets are cleared, the filter is marked uninitialized and false is
			// returned.
			if (preview) {
				mRasterMaskCross_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskLineHLight_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskLineHDark_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskDiag1_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskDiag2_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskLineVDark_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskRect_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
				mRasterMaskCircle_Preview = new int[RASTER_MASK_STEPS_PREV][RASTER_MASK_SIZE_PREV][RASTER_MASK_SIZE_PREV];
			} else {
				mRasterMaskCross_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskLineHLight_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskLineHDark_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskDiag1_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskDiag2_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskLineVDark_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskRect_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
				mRasterMaskCircle_Final = new int[RASTER_MASK_STEPS_FIN][RASTER_MASK_SIZE_FIN][RASTER_MASK_SIZE_FIN];
			}
		} catch (java.lang.OutOfMemoryError e) {
			mInitialized = false;
			mRasterMaskCross_Preview = null;
			mRasterMaskLineHLight_Preview = null;
			mRasterMaskLineHDark_Preview = null;
			mRasterMaskDiag1_Preview = null;
			mRasterMaskDiag2_Preview = null;
			mRasterMaskLineVDark_Preview = null;
			mRasterMaskRect_Preview = null;
			mRasterMaskCircle_Preview = null;

			mRasterMaskCross_Final = null;
			mRasterMaskLineHLight_Final = null;
			mRasterMaskLineHDark_Final = null;
			mRasterMaskDiag1_Final = null;
			mRasterMaskDiag2_Final = null;
			mRasterMaskLineVDark_Final = null;
			mRasterMaskRect_Final = null;
			mRasterMaskCircle_Final = null;
			return false;
		}

		if (preview) {
			int color;
			// yMatrix counts up from the all-white level and writes into level STEPS - yMatrix -
			// 1, so patterns get darker as the stored level index falls. border_1 = yMatrix/2 and
			// border_2 = (yMatrix-1)/2 set the band widths; for example, yMatrix 4 gives 2 and 1,
			// and yMatrix 5 gives 2 and 2.
			for (int yMatrix = 0; yMatrix < RASTER_MASK_STEPS_PREV; yMatrix++) {
				int border_1 = yMatrix / 2;
				int border_2 = (yMatrix - 1) / 2;
				for (int y = 0; y < RASTER_MASK_SIZE_PREV; y++) {
					for (int x = 0; x < RASTER_MASK_SIZE_PREV; x++) {
						// Every mask pixel at this level first becomes white; black is then added
						// only when yMatrix > 0, so the top level stays fully white.
						color = 0xffffffff;
						mRasterMaskCross_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskLineHLight_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskLineHDark_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskDiag1_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskDiag2_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskLineVDark_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskRect_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
						mRasterMaskCircle_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;

						// The cross is the band around the main diagonal (x from y to y+border_1,
						// or y from x to x+border_2) plus the same band around the anti-diagonal x
						// = SIZE-1-y. At yMatrix 1 both widths are 0, giving a one-pixel X.
						if (yMatrix > 0) {
							color = 0xff000000;
							
							// Create Cross mask
							// -----------------------
							if (((x >= y) && (x <= y + border_1)) || ((y >= x) && (y <= x + border_2))) {
								mRasterMaskCross_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							} else if ((((RASTER_MASK_SIZE_PREV - y - 1) <= x) && (x <= (RASTER_MASK_SIZE_PREV - y - 1) + border_1)) || (((RASTER_MASK_SIZE_PREV - y - 1) >= x) && ((RASTER_MASK_SIZE_PREV - y - 1) <= x + border_2))) {
								mRasterMaskCross_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Diagonal lines
							// -----------------------
							// Diagonal line 1
							if (((x >= y) && (x <= y + border_1)) || ((y >= x) && (y <= x + border_2))) {
								mRasterMaskDiag1_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							} else if (x < border_1 && (RASTER_MASK_SIZE_PREV - y - 1) < border_1
									&& (x == 0 || ((RASTER_MASK_SIZE_PREV - y - 1) + 1) * (x + 1) < border_1 * border_1)) {
								// Besides the main-diagonal band, diagonal 1 blackens two corners:
								// small x with large y, and small y with large x. A corner pixel
								// qualifies on the zero edge or when the product of its corner
								// distances, each plus one, stays below the border squared. With
								// border_1 2, for example, x 0 and y SIZE-1 qualifies through x ==
								// 0.
								mRasterMaskDiag1_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							} else if (y < border_2 && (RASTER_MASK_SIZE_PREV - x - 1) < border_2) {
									if (y == 0) {
										mRasterMaskDiag1_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
									} else if (((RASTER_MASK_SIZE_PREV - x - 1) + 1) * (y + 1) < border_2 * border_2) {
										mRasterMaskDiag1_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
									}
							}

							// Diagonal line 2
							if (((x >= (RASTER_MASK_SIZE_PREV - y - 1)) && (x <= (RASTER_MASK_SIZE_PREV - y - 1) + border_1)) || (((RASTER_MASK_SIZE_PREV - y - 1) >= x) && ((RASTER_MASK_SIZE_PREV - y -1) <= x + border_2))) {
								// Diagonal 2 mirrors diagonal 1: the band around the anti-diagonal
								// plus corner fills at small x and y and at large x and y.
								mRasterMaskDiag2_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							} else if (x < border_1 && y < border_1 && (x == 0 || ((x + 1) * (y + 1)) < border_1 * border_1)) {
               					mRasterMaskDiag2_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
			                 } else if ((RASTER_MASK_SIZE_PREV - y - 1) < border_2 && (RASTER_MASK_SIZE_PREV - x - 1) < border_2) {
								if (y == RASTER_MASK_SIZE_PREV - 1) {
									mRasterMaskDiag2_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
								} else if (((RASTER_MASK_SIZE_PREV - y - 1) + 1) * ((RASTER_MASK_SIZE_PREV - x - 1) + 1) < border_2 * border_2) {
									mRasterMaskDiag2_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
								}
							}
							// -----------------------

							// Line H - Light
							// -----------------------
							if (y >= (6 - border_2) && y <= 6 + border_1) {
								// Horizontal band centred on row 6, the middle of the 12-pixel
								// preview tile, spanning rows 6-border_2 through 6+border_1.
								mRasterMaskLineHLight_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Line H - Dark
							// -----------------------
							if (y >= (6 - border_2 - 1) && y <= 6 + border_1 + 1) {
								// The dark variant widens the light band by one row on each side,
								// so even yMatrix 1 yields three rows instead of one.
								mRasterMaskLineHDark_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Line V - Dark side
							// -----------------------
							if (x >= (6 - border_2 - 1) && x <= 6 + border_1 + 1) {
								// Vertical counterpart of the dark band, running over columns
								// instead of rows.
								mRasterMaskLineVDark_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Square - Rectangle
							// -----------------------
							if ((x >= (6 - border_1)) && (x <= 6 + border_1) && (y >= (6 - border_2)) && (y <= 6 + border_2)) {
								// A centred rectangle 2*border_1+1 wide in x and 2*border_2+1 tall
								// in y; for example, yMatrix 4 gives 5 by 3 pixels.
								mRasterMaskRect_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Circle
							// -----------------------
							int rasterMaskCircle_Preview_Border_1 = 6 ;
							int rasterMaskCircle_Preview_Border_2 = (yMatrix - 1);

							// A pixel turns black when its distance from (6,6), truncated to int,
							// is below yMatrix-1. yMatrix 1 therefore adds nothing, and yMatrix 5
							// fills the pixels whose truncated distance is under 4.
							float rasterMaskCircle_Preview_distance = (float) Math.sqrt ((Math.abs (x - rasterMaskCircle_Preview_Border_1) * Math.abs (x - rasterMaskCircle_Preview_Border_1)) + (Math.abs (y - rasterMaskCircle_Preview_Border_1) * Math.abs (y - rasterMaskCircle_Preview_Border_1)));

							if ((int) rasterMaskCircle_Preview_distance < rasterMaskCircle_Preview_Border_2) {
								mRasterMaskCircle_Preview[RASTER_MASK_STEPS_PREV - yMatrix - 1][x][y] = color;
							}
							// -----------------------
						}
					}
				}
			}
		} else {
			int color;
			// Same construction for the 24-pixel final tiles with up to 12 levels, centred on 12
			// instead of 6.
			for (int yMatrix = 0; yMatrix < RASTER_MASK_STEPS_FIN; yMatrix++) {
				int border_1 = yMatrix / 2;
				int border_2 = (yMatrix - 1) / 2;
				for (int y = 0; y < RASTER_MASK_SIZE_FIN; y++) {
					for (int x = 0; x < RASTER_MASK_SIZE_FIN; x++) {
						color = 0xffffffff;
						mRasterMaskCross_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskLineHLight_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskLineHDark_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskDiag1_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskDiag2_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskLineVDark_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskRect_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
						mRasterMaskCircle_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;

						if (yMatrix > 0) {
							color = 0xff000000;

							// Create Cross mask
							// -----------------------
							if (((x >= y) && (x <= y + border_1)) || ((y >= x) && (y <= x + border_2))) {
								mRasterMaskCross_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							} else if ((((RASTER_MASK_SIZE_FIN - y - 1) <= x) && (x <= (RASTER_MASK_SIZE_FIN - y - 1) + border_1)) || (((RASTER_MASK_SIZE_FIN - y - 1) >= x) && ((RASTER_MASK_SIZE_FIN - y - 1) <= x + border_2))) {
								mRasterMaskCross_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Diagonal lines
							// -----------------------
							// Diagonal line 1
							if (((x >= y) && (x <= y + border_1)) || ((y >= x) && (y <= x + border_2))) {
								mRasterMaskDiag1_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							} else if (x < border_1 && (RASTER_MASK_SIZE_FIN - y - 1) < border_1
									&& (x == 0 || ((RASTER_MASK_SIZE_FIN - y - 1) + 1) * (x + 1) < border_1 * border_1)) {
								mRasterMaskDiag1_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							} else if (y < border_2 && (RASTER_MASK_SIZE_FIN - x - 1) < border_2) {
								if (y == 0) {
									mRasterMaskDiag1_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
								} else if (((RASTER_MASK_SIZE_FIN - x - 1) + 1) * (y + 1) < border_2 * border_2) {
									mRasterMaskDiag1_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
								}
							}

							// Diagonal line 2
							if (((x >= (RASTER_MASK_SIZE_FIN - y - 1)) && (x <= (RASTER_MASK_SIZE_FIN - y - 1) + border_1)) || (((RASTER_MASK_SIZE_FIN - y - 1) >= x) && ((RASTER_MASK_SIZE_FIN - y -1) <= x + border_2))) {
								mRasterMaskDiag2_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							} else if (x < border_1 && y < border_1 && (x == 0 || ((x + 1) * (y + 1)) < border_1 * border_1)) {
								mRasterMaskDiag2_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							} else if ((RASTER_MASK_SIZE_FIN - y - 1) < border_2 && (RASTER_MASK_SIZE_FIN - x - 1) < border_2){
								if (y == RASTER_MASK_SIZE_FIN - 1) {
									mRasterMaskDiag2_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
								} else if (((RASTER_MASK_SIZE_FIN - y - 1) + 1) * ((RASTER_MASK_SIZE_FIN - x - 1) + 1) < border_2 * border_2) {
									mRasterMaskDiag2_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
								}
							}// -----------------------

							// Line H - Light
							// -----------------------
							if (y >= (12 - border_2) && y <= 12 + border_1) {
								mRasterMaskLineHLight_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Line H - Dark
							// -----------------------
							if (y >= (12 - border_2 - 1) && y <= 12 + border_1 + 1) {
								mRasterMaskLineHDark_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Line V - Dark side
							// -----------------------
							if (x >= (12 - border_2 - 1) && x <= 12 + border_1 + 1) {
								mRasterMaskLineVDark_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Square - Rectangle
							// -----------------------
							if ((x >= (12 - border_1)) && (x <= 12 + border_1) && (y >= (12 - border_2)) && (y <= 12 + border_2)) {
								mRasterMaskRect_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------

							// Circle
							// -----------------------
							int rasterMaskCircle_Final_Border_1 = 12 ;
							// As in the preview circle, but measured from (12,12).
							int rasterMaskCircle_Final_Border_2 = (yMatrix - 1);

							float rasterMaskCircle_Final_distance = (float) Math.sqrt((Math.abs(x - rasterMaskCircle_Final_Border_1) * Math.abs(x - rasterMaskCircle_Final_Border_1)) + (Math.abs(y - rasterMaskCircle_Final_Border_1) * Math.abs(y - rasterMaskCircle_Final_Border_1)));

							if ((int) rasterMaskCircle_Final_distance < rasterMaskCircle_Final_Border_2) {
								mRasterMaskCircle_Final[RASTER_MASK_STEPS_FIN - yMatrix - 1][x][y] = color;
							}
							// -----------------------
						}
					}
				}
			}
		}
		// -------------------------
		return true;
	}

	/**
	 * Set mask with colour
	 */
	private void setIntensityRasterMap(int x, int y, final boolean preview) {
		// Averages a block's colour from the output buffer, picks a mask by the averaged colour's
		// hue and a density level by brightness, and then hands the drawing to setRasterRectangle.
		int colorR, colorG, colorB;
		int rasterIntensity;
		int rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue;
		int step_x, step_y;
		int helpCount;
		int rasterColor_hue_primer = 0;
		int[][][] rasterMaskPreview = null, rasterMask = null;
		int rasterMaskSize, rasterMaskSteps;

		if (preview) {
			rasterMaskSize = RASTER_MASK_SIZE_PREV;
			rasterMaskSteps = RASTER_MASK_STEPS_PREV;
		} else {
			rasterMaskSize = RASTER_MASK_SIZE_FIN;
			rasterMaskSteps = RASTER_MASK_STEPS_FIN;
		}

		step_x = rasterMaskSize;
		step_y = rasterMaskSize;

		// Average value
		rasterIntensity = 0;
		rasterIntensity_Red = 0;
		rasterIntensity_Green = 0;
		rasterIntensity_Blue = 0;
		helpCount = 0;

		// Count block value - every pixel from raster block
		for (int by = y; by < y + step_y; by++) {
			for (int bx = x; bx < x + step_x; bx++) {
				// Borders check
				if ((bx >= 0) && (bx < mWidth) && (by >= 0) && (by < mHeight)) {
					rasterColor_hue_primer = mWorkingOutputPixels[bx + mWidth * by];

					colorR = ColorFilter.getRedComponent(rasterColor_hue_primer);
					colorG = ColorFilter.getGreenComponent(rasterColor_hue_primer);
					colorB = ColorFilter.getBlueComponent(rasterColor_hue_primer);

					rasterIntensity_Red += colorR;
					rasterIntensity_Green += colorG;
					rasterIntensity_Blue += colorB;

					// Brightness uses weights 0.30, 0.50 and 0.20 and is truncated per pixel
					// before summing.
					rasterIntensity += (int) (0.30f * colorR + 0.50f * colorG + 0.20f * colorB);
					helpCount++;
				}
			}
		}

		// Equalization
		rasterIntensity = rasterIntensity / helpCount;
		// helpCount is at least 1 because rasterizeColorRaster only passes origins inside the
		// image, so the division cannot be by zero. For example, a 12x12 preview block with 4
		// columns inside the image gives helpCount 48.
		rasterIntensity = Math.min(rasterIntensity, 255);
		rasterIntensity = Math.max(rasterIntensity, 0);

		rasterIntensity_Red = rasterIntensity_Red / helpCount;
		rasterIntensity_Green = rasterIntensity_Green / helpCount;
		rasterIntensity_Blue = rasterIntensity_Blue / helpCount;

		// The tests run in order and the first true one wins: 161-190 rectangle, 191-250 cross,
		// 251-285 vertical line, 286-340 light horizontal line, 341-359 diagonal 1, 0-70 circle,
		// 71-160 diagonal 2. If none is true, both references stay null and the block keeps its
		// colours.
		ColorSpaceHSV colorS = new ColorSpaceHSV();
		// Choose the mask by the hue of the block's average colour
		if (colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 161, 190)) {
			rasterMaskPreview = mRasterMaskRect_Preview;
			rasterMask = mRasterMaskRect_Final;
		} else if (colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 191, 250)) {
			rasterMaskPreview = mRasterMaskCross_Preview;
			rasterMask = mRasterMaskCross_Final;
		} else if(colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 251, 285)) {
			rasterMaskPreview = mRasterMaskLineVDark_Preview;
			rasterMask = mRasterMaskLineVDark_Final;
		} else if(colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 286, 340)) {
			rasterMaskPreview = mRasterMaskLineHLight_Preview;
			rasterMask = mRasterMaskLineHLight_Final;
		} else if(colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 341, 359)) {
			rasterMaskPreview = mRasterMaskDiag1_Preview;
			rasterMask = mRasterMaskDiag1_Final;
			Log.i("ColorSpaceHSV", "red " + String.valueOf(rasterIntensity_Red) + " " + String.valueOf(rasterIntensity_Green) + " " + String.valueOf(rasterIntensity_Blue));
		} else if(colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 0, 70)) {
			rasterMaskPreview = mRasterMaskCircle_Preview;
			rasterMask = mRasterMaskCircle_Final;
		} else if(colorS.isInHueRGB(rasterIntensity_Red, rasterIntensity_Green, rasterIntensity_Blue, 71, 160)) {
			rasterMaskPreview = mRasterMaskDiag2_Preview;
			rasterMask = mRasterMaskDiag2_Final;
			Log.i("ColorSpaceHSV", "green " + String.valueOf(rasterIntensity_Red) + " " + String.valueOf(rasterIntensity_Green) + " " + String.valueOf(rasterIntensity_Blue));
		} else {
			Log.i("ColorSpaceHSV","null " + String.valueOf(rasterIntensity_Red) + " " + String.valueOf(rasterIntensity_Green) + " " + String.valueOf(rasterIntensity_Blue));
		}

		// Rasterize
		if (preview) {
			if (rasterMaskPreview != null) {
				// The level is brightness divided by 256/steps. For preview that is 256/6 = 42, so
				// brightness 130 gives level 3 and 255 gives 6, which setRasterRectangle clamps to
				// 5. Final uses 256/12 = 21.
				setRasterRectangle(rasterMaskPreview, rasterMaskSize, rasterMaskSteps, x, y, (rasterIntensity / (256 / rasterMaskSteps)), preview);
			}
		} else {
			if (rasterMask != null) {
				setRasterRectangle(rasterMask, rasterMaskSize, rasterMaskSteps, x, y, (rasterIntensity / (256 / rasterMaskSteps)), preview);
			}
		}
	}

	/**
	 * Set raster rectangle with mask
	 */
	private void setRasterRectangle(int rasterMask[][][], int maskSize, int maskSteps, int x_pos, int y_pos, int intensity, final boolean preview) {
		// Overlays one mask tile with its top-left corner at (x_pos, y_pos), skipping pixels
		// outside the image.
		int x = 0, y = 0;
		int intensityOffset;
		int colorR, colorG, colorB;

		// Caps the level at the highest stored index, because full brightness can divide out to
		// maskSteps itself.
		if (intensity >= maskSteps) {
			intensity = maskSteps - 1;
		}

		for (y = y_pos; y < y_pos + maskSize; y++) {
			for (x = x_pos; x < x_pos + maskSize; x++) {
				if ((x >= 0) && (x < mWidth) && (y >= 0) && (y < mHeight)) {
					int pixel = mWorkingOutputPixels[x + mWidth * y];

					colorR = ColorFilter.getRedComponent(pixel);
					colorG = ColorFilter.getGreenComponent(pixel);
					colorB = ColorFilter.getBlueComponent(pixel);

					// Only the mask pixel's low byte is tested. Black mask pixels keep the
					// existing colour, made opaque by Color.rgb. White ones brighten every channel
					// by 15, capped at 255, so (250,120,30) becomes (255,135,45). The pattern thus
					// shows as original colour against a lightened block.
					if ((rasterMask[intensity][x - x_pos][y - y_pos] & 0xff) == 0) {
						colorR = Math.max(colorR, 0);
						colorG = Math.max(colorG, 0);
						colorB = Math.max(colorB, 0);
						mWorkingOutputPixels[x + mWidth * y] = Color.rgb(colorR, colorG, colorB);
					} else {
						intensityOffset = 15;

						colorR += intensityOffset;
						colorG += intensityOffset;
						colorB += intensityOffset;

						colorR = Math.min(colorR, 255);
						colorG = Math.min(colorG, 255);
						colorB = Math.min(colorB, 255);

						mWorkingOutputPixels[x + mWidth * y] = Color.rgb(colorR, colorG, colorB);
					}
				}
			}
		}
	}

}
