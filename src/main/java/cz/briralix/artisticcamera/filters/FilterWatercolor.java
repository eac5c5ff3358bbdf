/*
 * Paints a watercolor look onto an Android bitmap. A lightened copy of the input pixels,
 * pre-blurred for still images, is written to the output bitmap as a pale base. Two or four layers
 * of brush strokes are then drawn over it, widest to narrowest, and a still image is blurred once
 * more. Each layer is split into three horizontal bands, each drawn by its own BrushStrokes object
 * on its own thread, and the caller spins on three volatile flags until all bands finish.
 * Modifications 2 and 3 add a faded white or black frame plus exclusion regions. A failed setup
 * leaves mInitialized false, and every later call then does nothing.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * An instance is bound to one image size: the working arrays are sized width × height at
 * construction, so a different size needs a new instance.
 */
public class FilterWatercolor implements FilterProcessInterface {
	// *****************************
	private boolean mInitialized = true;

	// *****************************
	public volatile boolean mThreadDone_1;
	/**
	 * Each done flag is set by one band thread and read by the spinning caller; volatile makes
	 * that write visible to the waiting loop without any lock.
	 */
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;

	// *****************************
	// filter parameters
	private EnumStrokeLength mLength;
	/**
	 * Filled only by the constructor that takes FilterParameters; with mCommonProcess true,
	 * process(FilterParameters) uses these stored values instead of its argument.
	 */
	private int mRadius, mCount, mModification;
	private boolean mCommonProcess;
	/**
	 * When true, strokes sample the raw input array directly, and both the pre-blur and the final
	 * blur are skipped.
	 */
	private boolean mVideo;
	private int mWidth, mHeight;

	// *****************************
	// internal variables
	private PixelOperation mPixelOperationIn;
	/**
	 * All three painters share one PixelOperation source and one output bitmap; each is driven by
	 * exactly one band thread per layer.
	 */
	private BrushStrokes mBrushStrokes1;
	private BrushStrokes mBrushStrokes2;
	private BrushStrokes mBrushStrokes3;
	private ColorSpaceHSV mHSV;
	private EdgeDetection_Sobel mEdge;
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	/**
	 * Scratch buffer reused in turn: the blurred input the painters sample in still mode, the
	 * front frame, then the painted bitmap read back for the final blur.
	 */
	private int[] mTemporaryPixels;
	private Canvas mOutputCanvas;
	// bitmap used as output from image filters, output image in form of bitmap
	private Bitmap mWorkingOutputBitmap;
	// width x height
	private int mPixelsCount;

	// brush parameters
	private int mBrushLengthBack, mBrushLength, mBrushLengthFront;
	private float mBrushRad1, mBrushRad2, mBrushRad3, mBrushRad4;
	private float mMinBrushRadius;

	/**
	 * Integer length of the image diagonal; brush radii are fractions of it, so stroke sizes scale
	 * with resolution.
	 */
	private int mDiagonal;

	/**
	 * Brush settings come from each process(FilterParameters) call; this form is always still
	 * mode.
	 */
	public FilterWatercolor(int[] inputPixels, Bitmap outputBitmap, int width, int height) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputBitmap = outputBitmap;
		mVideo = false;

		constructorSetup();

		mCommonProcess = false;
	}

	/**
	 * Brush settings are fixed here, and process(FilterParameters) ignores its argument; video
	 * chooses whether strokes sample the unblurred input.
	 */
	public FilterWatercolor(int[] inputPixels, Bitmap outputBitmap, int width, int height, FilterParameters param, boolean video) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputBitmap = outputBitmap;

		// ***********************************
		// load parameters
		mRadius = param.mBrushSize;
		mLength = param.mStrokeLength;
		mCount = param.mStrokeCount;
		mModification = param.mModification;
		mVideo = video;

		constructorSetup();

		mCommonProcess = true;
	}

	/**
	 * Must run after the size, arrays and mVideo are set, since it sizes buffers from them and
	 * picks the stroke source by mVideo. Failures are recorded, not thrown: an immutable bitmap or
	 * any OutOfMemoryError leaves mInitialized false and skips creating the painters.
	 */
	private void constructorSetup() {
		mPixelsCount = mWidth * mHeight;
		mHSV = new ColorSpaceHSV();

		// get image diagonal
		int diagonalSquare = (mWidth * mWidth) + (mHeight * mHeight);
		// Example: 1920×1080 gives 4852800 under the root, so mDiagonal is 2202.
		mDiagonal = (int) Math.sqrt(diagonalSquare);

		// A Canvas can only wrap a mutable bitmap, so an immutable one disables the filter.
		if (mWorkingOutputBitmap.isMutable()) {
			// Bitmap is mutable
			try {
				mOutputCanvas = new Canvas(mWorkingOutputBitmap);
			} catch (OutOfMemoryError e) {
				mInitialized = false;
				mOutputCanvas = null;
			}
		} else {
			// Bitmap is not mutable
			mInitialized = false;
		}
		try {
			mTemporaryPixels = new int[mPixelsCount];
		} catch (OutOfMemoryError e) {
			mInitialized = false;
			mTemporaryPixels = null;
		}

		try {
			mWorkingOutputPixels = new int[mPixelsCount];
		} catch (OutOfMemoryError e) {
			mInitialized = false;
			mWorkingOutputPixels = null;
		}

		// In video mode the painters read the raw input; otherwise they read mTemporaryPixels,
		// which process fills with the blurred input before any stroke is drawn.
		if (mInitialized) {
			if (mVideo) {
				mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
			} else {
				mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
			}
			mBrushStrokes1 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
			mBrushStrokes2 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
			mBrushStrokes3 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
		}
	}

	@Override
	public void process(FilterParameters param) {
		int brush_size;
		EnumStrokeLength brush_length;
		int brush_count;
		int modification;
		// Which values win depends on the constructor used: per-call parameters for the first,
		// stored ones for the second.
		if (!mCommonProcess) {
			brush_size = param.mBrushSize;
			brush_length = param.mStrokeLength;
			brush_count = param.mStrokeCount;
			modification = param.mModification;
			process(brush_size, brush_length, brush_count, modification, false);
		} else {
			brush_size = mRadius;
			brush_length = mLength;
			brush_count = mCount;
			modification = mModification;
			process(brush_size, brush_length, brush_count, modification, false);
		}
	}

	/**
	 * Runs the whole effect synchronously; the calling thread blocks while each stroke layer is
	 * drawn.
	 */
	public void process(int mBrushSize, EnumStrokeLength brushLength, int mBrushCount, int modification, boolean fromEffectSurface) {
		if (mInitialized) {
			// ******************************************************
			// prepare steps parameters
			BrushStrokeSteps strokeSteps = new BrushStrokeSteps();
			BrushStrokeSteps strokeSteps2 = new BrushStrokeSteps();
			BrushStrokeColor strokeColor = new BrushStrokeColor();
			BrushStrokeColor strokeColor2 = new BrushStrokeColor();
			BrushStrokeDirection strokeDirection = new BrushStrokeDirection();

			// **************************************************************
			// blur the full-size image to hide hard lines
			if (!mVideo) {
				// The blur writes into mTemporaryPixels, which is both the base lightened below
				// and the colour source the painters read, so it must finish before any stroke
				// starts.
				new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight).processThread(1, 2);
			}

			// make picture lighter
			int colorTmp;
			int a;
			int b;
			int c;
			// Each channel maps to c*0.35+165, squeezing 0..255 into 165..254 (255 gives 89+165),
			// a pale paper tone; Color.rgb makes every pixel opaque. In modifications 2 and 3 the
			// fadeout that follows frames both the stroke source and this base before the base
			// reaches the bitmap.
			for (int i = 0; i < mPixelsCount; i++) {
				if (mVideo) {
					colorTmp = mWorkingInputPixels[i];
				} else {
					colorTmp = mTemporaryPixels[i];
				}
				a = (0x00FF0000 & colorTmp) >> 16;
				b = (0x0000FF00 & colorTmp) >> 8;
				c = colorTmp & 0x000000FF;
				a = (int) (a * 0.35f) + 165;
				b = (int) (b * 0.35f) + 165;
				c = (int) (c * 0.35f) + 165;
				mWorkingOutputPixels[i] = Color.rgb(a, b, c);
			}

			// **************************************************************
			// process fadeout frame modes
			if (modification == 2 || modification == 3) {
				// create white for front frame
				fadeout(mTemporaryPixels, mTemporaryPixels, true, modification);
				// create white for back frame
				fadeout(mWorkingOutputPixels, mWorkingOutputPixels, false, modification);
			}

			// refresh work
			mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

			// **************************************************************
			// configure drawing parameters
			switch (mBrushSize) {
				// Base radius is the diagonal over 180, 145, 110 or 80 for sizes 1 to 4, and any
				// other size takes the size-2 divisor. At 1920×1080, size 2 gives 2202/145 ≈ 15.19
				// pixels.
				case 1:
					mMinBrushRadius = (mDiagonal / 180.0f);
					break;
				case 2:
				default:
					mMinBrushRadius = (mDiagonal / 145.0f);
					break;
				case 3:
					mMinBrushRadius = (mDiagonal / 110.0f);
					break;
				case 4:
					mMinBrushRadius = (mDiagonal / 80.0f);
					break;
			}
			// Back, middle and front step counts for the widest, middle and narrowest layers. A
			// value that is neither SHORT nor LONG keeps the counts from an earlier call, which
			// are 0 on a first call.
			switch (brushLength) {
				case SHORT:
					mBrushLengthBack = 2;
					mBrushLength = 3;
					mBrushLengthFront = 5;
					break;
				case LONG:
					mBrushLengthBack = 3;
					mBrushLength = 4;
					mBrushLengthFront = 7;
					break;
				default:
					break;
			}
			// A count of 2 sets two radii; every other count sets four, from 2.2 down to 0.6 times
			// the base. With base 15.19 the four are about 33.4, 25.8, 16.7 and 9.1, cast to int
			// when passed as stroke width.
			switch (mBrushCount) {
				case 2:
					mBrushRad2 = mMinBrushRadius * 2.1f;
					mBrushRad1 = mMinBrushRadius * 0.7f;
					break;

				default:
				case 3:
				case 4:
					mBrushRad4 = mMinBrushRadius * 2.2f;
					mBrushRad3 = mMinBrushRadius * 1.7f;
					mBrushRad2 = mMinBrushRadius * 1.1f;
					mBrushRad1 = mMinBrushRadius * 0.6f;
					break;
			}

			// ************************************************************************
			// sub stroke randomization setting
			BrushSubStroke subStroke1;
			BrushSubStroke subStroke2;
			BrushStrokeRegion exclusionRegion1 = null, exclusionRegion2 = null;
			// Tolerances and transparencies are bases that each layer offsets. Modifications 2 and
			// 3 lower transparency1 by 30 and raise transparency2 by 15.
			int tolerance1 = 155, tolerance2 = 80;
			int transparency1 = 10, transparency2 = -5;
			// These two settings apply only to strokeColor2, which is used for the narrowest layer
			// alone.
			strokeColor2.mColorSaturationMultiplier = 1.05f;
			strokeColor2.mHueRandom = 33;
			// Any modification other than 2 or 3, including 1, takes the case-0 sub-strokes and
			// leaves both regions null.
			switch (modification) {
				default:
				case 0:
					subStroke1 = new BrushSubStroke(3, 6, 4, 1, 32);
					subStroke2 = new BrushSubStroke(3, 7, 3, 1, 32);
					break;
				case 2:
					subStroke1 = new BrushSubStroke(2, 5, 4, 1, 32);
					subStroke2 = new BrushSubStroke(2, 5, 3, 1, 32);
					transparency1 = -20;
					transparency2 = 10;

					exclusionRegion1 = new BrushStrokeRegion();
					exclusionRegion2 = new BrushStrokeRegion();
					// ************************************************************************
					// exclusion regions limiting where strokes are drawn
					if (mWidth > mHeight) {
						exclusionRegion2.mRandomDelta = (int) (mWidth * 0.09f);
						exclusionRegion1.mRandomDelta = (int) (mWidth * 0.13f);
						exclusionRegion2.mLeft = (int) (mWidth * 0.1f);
						exclusionRegion2.mRight = (int) (mWidth * 0.9f);
						exclusionRegion2.mTop = (int) (mHeight * 0.12f);
						exclusionRegion2.mBottom = (int) (mHeight * 0.88f);
						exclusionRegion1.mLeft = (int) (mWidth * 0.05f);
						exclusionRegion1.mRight = (int) (mWidth * 0.95f);
						exclusionRegion1.mTop = (int) (mHeight * 0.06f);
						exclusionRegion1.mBottom = (int) (mHeight * 0.94f);

					} else {
						exclusionRegion2.mRandomDelta = (int) (mHeight * 0.09f);
						exclusionRegion1.mRandomDelta = (int) (mWidth * 0.13f);
						exclusionRegion2.mLeft = (int) (mWidth * 0.12f);
						exclusionRegion2.mRight = (int) (mWidth * 0.88f);
						exclusionRegion2.mTop = (int) (mHeight * 0.1f);
						exclusionRegion2.mBottom = (int) (mHeight * 0.9f);
						exclusionRegion1.mLeft = (int) (mWidth * 0.06f);
						exclusionRegion1.mRight = (int) (mWidth * 0.94f);
						exclusionRegion1.mTop = (int) (mHeight * 0.05f);
						exclusionRegion1.mBottom = (int) (mHeight * 0.95f);
					}
					break;
				case 3:
					subStroke1 = new BrushSubStroke(2, 5, 4, 1, 32);
					subStroke2 = new BrushSubStroke(2, 5, 3, 1, 32);
					transparency1 = -20;
					transparency2 = 10;

					exclusionRegion1 = new BrushStrokeRegion();
					exclusionRegion2 = new BrushStrokeRegion();
					// ************************************************************************
					// exclusion regions limiting where strokes are drawn
					if (mWidth > mHeight) {
						exclusionRegion2.mRandomDelta = (int) (mWidth * 0.09f);
						exclusionRegion1.mRandomDelta = (int) (mWidth * 0.13f);
						exclusionRegion2.mLeft = (int) (mWidth * 0.13f);
						exclusionRegion2.mRight = (int) (mWidth * 0.87f);
						exclusionRegion2.mTop = (int) (mHeight * 0.15f);
						exclusionRegion2.mBottom = (int) (mHeight * 0.85f);
						exclusionRegion1.mLeft = (int) (mWidth * 0.07f);
						exclusionRegion1.mRight = (int) (mWidth * 0.93f);
						exclusionRegion1.mTop = (int) (mHeight * 0.08f);
						exclusionRegion1.mBottom = (int) (mHeight * 0.92f);

					} else {
						exclusionRegion2.mRandomDelta = (int) (mHeight * 0.09f);
						exclusionRegion1.mRandomDelta = (int) (mWidth * 0.13f);
						exclusionRegion2.mLeft = (int) (mWidth * 0.15f);
						exclusionRegion2.mRight = (int) (mWidth * 0.87f);
						exclusionRegion2.mTop = (int) (mHeight * 0.13f);
						exclusionRegion2.mBottom = (int) (mHeight * 0.85f);
						exclusionRegion1.mLeft = (int) (mWidth * 0.08f);
						exclusionRegion1.mRight = (int) (mWidth * 0.92f);
						exclusionRegion1.mTop = (int) (mHeight * 0.07f);
						exclusionRegion1.mBottom = (int) (mHeight * 0.93f);
					}
					break;
			}

			// ************************************************************************
			// start multithread drawing
			switch (mBrushCount) {
				case 2:
					// generate last substroke
					strokeSteps.mStrokeStep = (int) (1.7f * mBrushRad2 * 1);
					strokeSteps.mStrokeMaxSteps = mBrushLengthBack;
					strokeSteps.mNextStrokeStep = (int) (mBrushRad2 * 1 * 1);
					strokeDirection.mDetectionSteps = 5;
					strokeColor.mColorTolerance = tolerance1;
					strokeColor.mTransparency = transparency1 + 60;
					strokeColor.mColorSaturationMultiplier = 0.95f;
					// In both branches only the mBrushRad2 layer is given sub-strokes; the others
					// get null.
					brushStrokesProcessThread((int) mBrushRad2, strokeSteps, strokeDirection, strokeColor, subStroke2, subStroke1, exclusionRegion1, false);

					// draw first brush group
					strokeSteps2.mStrokeStep = (int) (1.8f * mBrushRad1 * 1);
					strokeSteps2.mStrokeMaxSteps = mBrushLengthFront;
					strokeSteps2.mNextStrokeStep = (int) (1.6f * mBrushRad1 * 1 * 1);
					strokeDirection.mDetectionSteps = 7;
					strokeColor2.mColorTolerance = tolerance2;
					strokeColor2.mTransparency = transparency2 + 50;
					brushStrokesProcessThread((int) mBrushRad1, strokeSteps2, strokeDirection, strokeColor2, null, null, exclusionRegion2, false);
					break;

				default:
				case 4:
					// generate last substroke
					strokeSteps.mStrokeStep = (int) (2.1f * mBrushRad4 * 1);
					strokeSteps.mStrokeMaxSteps = mBrushLengthBack;
					strokeSteps.mNextStrokeStep = (int) (1.2f * mBrushRad4 * 1);
					strokeDirection.mDetectionSteps = 2;
					strokeColor.mColorTolerance = tolerance1;
					// With the default modification the four layers get transparency 80, 70, 45
					// and 35 and tolerance 155, 120, 90 and 65; with modifications 2 and 3
					// transparency becomes 50, 40, 60 and 50.
					strokeColor.mTransparency = transparency1 + 70;
					strokeColor.mColorSaturationMultiplier = 0.9f;
					brushStrokesProcessThread((int) mBrushRad4, strokeSteps, strokeDirection, strokeColor, null, null, exclusionRegion1, false);

					// draw first brush group
					strokeSteps.mStrokeStep = (int) (2.0f * mBrushRad3 * 1);
					// mBrushLength - 1 gives 2 for SHORT and 3 for LONG.
					strokeSteps.mStrokeMaxSteps = mBrushLength - 1;
					strokeSteps.mNextStrokeStep = (int) (1.5f * mBrushRad3 * 1);
					strokeDirection.mDetectionSteps = 3;
					strokeColor.mColorTolerance = tolerance1 - 35;
					strokeColor.mTransparency = transparency1 + 60;
					strokeColor.mColorSaturationMultiplier = 0.95f;
					brushStrokesProcessThread((int) mBrushRad3, strokeSteps, strokeDirection, strokeColor, null, null, exclusionRegion1, false);

					// generate last substroke
					strokeSteps.mStrokeStep = (int) (2.0f * mBrushRad2 * 1);
					strokeSteps.mStrokeMaxSteps = mBrushLength;
					strokeSteps.mNextStrokeStep = (int) (1.7f * mBrushRad2 * 1);
					strokeDirection.mDetectionSteps = 5;
					strokeColor.mColorTolerance = tolerance1 - 65;
					strokeColor.mTransparency = transparency2 + 50;
					brushStrokesProcessThread((int) mBrushRad2, strokeSteps, strokeDirection, strokeColor, subStroke2, subStroke1, exclusionRegion2, false);

					// draw first brush group
					strokeSteps2.mStrokeStep = (int) (1.8f * mBrushRad1 * 1);
					strokeSteps2.mStrokeMaxSteps = mBrushLengthFront;
					strokeSteps2.mNextStrokeStep = (int) (1.9f * mBrushRad1 * 1 * 1);
					strokeDirection.mDetectionSteps = 7;
					strokeColor2.mColorTolerance = tolerance2 - 15;
					strokeColor2.mTransparency = transparency2 + 40;
					brushStrokesProcessThread((int) mBrushRad1, strokeSteps2, strokeDirection, strokeColor2, null, null, exclusionRegion2, false);
					break;
			}

			// ************************************************************************
			//feather image as recent watercolor
			if (!mVideo) {
				// load pixels
				mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
				// blur image
				FilterBlur blur = new FilterBlur(mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight);
				// Final softening for still images: the painted bitmap is read back into
				// mTemporaryPixels, blurred into mWorkingOutputPixels and written back. Size 1
				// passes 4, size 3 passes 2, and size 2, 4 or any other passes 3 as the second
				// blur argument.
				switch (mBrushSize) {
					case 1:
						blur.processThread(1, 4);
						break;
					case 2:
					default:
						blur.processThread(1, 3);
						break;
					case 3:
						blur.processThread(1, 2);
						break;

				}
				// save image
				mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			}
		}
	}

	// process strokes with multithread
	public void brushStrokesProcessThread(final int strokePixelsCount,
										  final BrushStrokeSteps strokes, final BrushStrokeDirection strokeDirection, final BrushStrokeColor strokeColorSteps,
										  final BrushSubStroke subStroke1, final BrushSubStroke subStroke2,
										  final BrushStrokeRegion exclusionRegion, final boolean fromEffectSurface) {
		// mNextStrokeStep is raised to at least 1, because the band limits divide by it. A tiny
		// radius cast to int can give 0.
		if (mInitialized) {
			// *********************************************************
			// reset threads state
			mThreadDone_1 = false;
			// Flags must be cleared before any thread starts, or the wait loop could see a flag
			// left set by the previous layer and return early. The wait spins on the flags rather
			// than joining, so the caller stays busy until the slowest band ends.
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			if (strokes.mNextStrokeStep < 1) strokes.mNextStrokeStep = 1;
			// *********************************************************
			// starting threads
			// start first part of drawing
			Thread firstThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Band limits are a third and two thirds of the height, each rounded down to a
					// multiple of mNextStrokeStep. For height 1080 and step 25, 360/25=14 gives
					// 350 and 720/25=28 gives 700, so the bands are 0..350, 350..700 and
					// 700..1080.
					mBrushStrokes1.brushStrokesProcessThr(0, (((mHeight / 3) / strokes.mNextStrokeStep) * strokes.mNextStrokeStep), strokePixelsCount, strokes,
							strokeDirection, strokeColorSteps, subStroke1, subStroke2, exclusionRegion,
							null,
							fromEffectSurface);
					// Set only after the painter returns, so the waiting loop sees completion, not
					// a start.
					mThreadDone_1 = true;
				}
			});
			firstThread.start();

			// start second part of drawing
			Thread secondThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mBrushStrokes2.brushStrokesProcessThr(((mHeight / 3) / strokes.mNextStrokeStep) * strokes.mNextStrokeStep, (((((mHeight / 3) * 2) / strokes.mNextStrokeStep)) * strokes.mNextStrokeStep),
							strokePixelsCount, strokes,
							strokeDirection, strokeColorSteps, subStroke1, subStroke2, exclusionRegion,
							null,
							fromEffectSurface);
					mThreadDone_2 = true;
				}
			});
			secondThread.start();

			// start third part of drawing
			Thread thirdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mBrushStrokes3.brushStrokesProcessThr((((((mHeight / 3) * 2) / strokes.mNextStrokeStep)) * strokes.mNextStrokeStep), (mHeight),
							strokePixelsCount, strokes,
							strokeDirection, strokeColorSteps, subStroke1, subStroke2, exclusionRegion,
							null,
							fromEffectSurface);
					mThreadDone_3 = true;
				}
			});
			thirdThread.start();

			// *********************************************************
			// finish threads processing
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {
				// busy-wait until all threads are done
			}
		}
	}

	// edge detection multithread draw
	public void edgeDetectionProcessThread(final int value) {
		// Sobel edges found over mTemporaryPixels decide, pixel by pixel, where the input colour
		// adjusted by addValueRGB(value) replaces the output pixel. Rows split into thirds like
		// the stroke bands, and the one-pixel image border is never tested.
		if (mInitialized) {
			// *********************************************************
			// reset threads state
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			// edge detection algorithm preparation
			mEdge = new EdgeDetection_Sobel(mTemporaryPixels, null, mWidth, mHeight);
			mHSV = new ColorSpaceHSV();

			// *********************************************************
			// starting threads
			// start first part of drawing
			Thread firstThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each thread writes only rows in its own band, so output writes never
					// collide; mEdge and mHSV are shared by all three.
					for (int y = 1; y < (mHeight / 3); y++) {
						for (int x = 1; x < (mWidth - 1); x++) {
							if (mEdge.findThresholdColor(x, y, 85.0f, 4.0f, 2)) {
								mWorkingOutputPixels[(mWidth * y) + x] = mHSV.addValueRGB(mWorkingInputPixels[(mWidth * y) + x], value);
							}
						}
					}
					mThreadDone_1 = true;
				}
			});
			firstThread.start();

			// start second part of drawing
			Thread secondThread = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int y = (mHeight / 3); y < ((mHeight / 3) * 2); y++) {
						for (int x = 1; x < (mWidth - 1); x++) {
							if (mEdge.findThresholdColor(x, y, 85.0f, 4.0f, 2)) {
								mWorkingOutputPixels[(mWidth * y) + x] = mHSV.addValueRGB(mWorkingInputPixels[(mWidth * y) + x], value);
							}
						}
					}
					mThreadDone_2 = true;
				}
			});
			secondThread.start();

			// start third part of drawing
			Thread thirdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int y = (((mHeight / 3) * 2)); y < (mHeight - 1); y++) {
						for (int x = 1; x < (mWidth - 1); x++) {
							if (mEdge.findThresholdColor(x, y, 85.0f, 4.0f, 2)) {
								mWorkingOutputPixels[(mWidth * y) + x] = mHSV.addValueRGB(mWorkingInputPixels[(mWidth * y) + x], value);
							}
						}
					}
					mThreadDone_3 = true;
				}
			});
			thirdThread.start();

			// *********************************************************
			// finish threads processing
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {
				// busy-wait until all threads are done
			}
		}
	}

	// create faded frame around the image
	private void fadeout(int input[], int output[], boolean front, int type) {
		// Computes a per-pixel weight from 0 to 1 and blends toward white for type 2 or black
		// otherwise. The weight is the largest of a radial ramp and two axis ramps, minus jitter
		// of up to 0.1. Input and output may be one array, since each pixel is read before it is
		// written and no neighbour is read.
		float distance;
		float disx, disy;
		int ccx, ccy;
		int pointsX, pointsY;
		int coloring;
		float white;
		int centerX = mWidth / 2;
		int centerY = mHeight / 2;
		int scaleX, scaleY;
		// The radial ramp starts at a fraction of half the width in landscape orientation, or of
		// half the height otherwise, taken from the Image singleton rather than the array shape.
		float viewCenter = centerX;
		if (Image.getInstance().getOrientation() != EnumOrientation.LANDSCAPE) {
			viewCenter = centerY;
		}
		// get view size
		int iMax;
		if (front) {
			// *************************************
			iMax = (int) (viewCenter * 0.55f);
			scaleX = (int) ((float) Math.sqrt((centerX * centerX) + (centerY * centerY)) * 1.2f);
			if (mWidth > mHeight) {
				// *********************************
				scaleY = (int) (centerY * 0.6f);
				pointsX = scaleY;
				scaleY = (int) (centerY * 1.5f);
				pointsY = scaleY;
				scaleY = (int) (centerX * 0.65f);
				ccx = scaleY;
				scaleY = (int) (centerX * 1.6f);
				ccy = scaleY;
			} else {
				// *********************************
				scaleY = (int) (centerY * 0.65f);
				pointsX = scaleY;
				scaleY = (int) (centerY * 1.6f);
				pointsY = scaleY;
				scaleY = (int) (centerX * 0.6f);
				ccx = scaleY;
				scaleY = (int) (centerX * 1.5f);
				ccy = scaleY;
			}
		} else {
			// *************************************
			iMax = (int) (viewCenter * 0.65f);
			scaleX = (int) ((float) Math.sqrt((centerX * centerX) + (centerY * centerY)) * 0.85f);
			if (mWidth > mHeight) {
				// *********************************
				scaleY = (int) (centerY * 0.6f);
				pointsX = scaleY;
				scaleY = (int) (centerY * 0.95f);
				pointsY = scaleY;
				scaleY = (int) (centerX * 0.7f);
				ccx = scaleY;
				scaleY = (int) (centerX * 0.98f);
				ccy = scaleY;
			} else {
				// *********************************
				scaleY = (int) (centerY * 0.7f);
				pointsX = scaleY;
				scaleY = (int) (centerY * 0.98f);
				pointsY = scaleY;
				scaleY = (int) (centerX * 0.6f);
				ccx = scaleY;
				scaleY = (int) (centerX * 0.95f);
				ccy = scaleY;
			}
		}
		// Unseeded, so each call jitters the frame edge differently.
		Random rnd = new Random();
		float tempFloat;
		// create frame
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				disx = centerX - x;
				disx = Math.abs(disx);
				disy = centerY - y;
				disy = Math.abs(disy);
				distance = (disx * disx) + (disy * disy);
				distance = (float) Math.sqrt(distance);
				// create frame with empty center
				coloring = input[(y * mWidth) + x];
				// scale x
				if (distance <= iMax) {
					white = 0f;
				} else {
					distance -= iMax;
					white = distance / (scaleX - iMax);
				}
				if (x <= centerX) {
					distance = centerX - x;
				} else {
					distance = (centerX - x);
					distance = Math.abs(distance);
				}
				// Axis terms are 0 at ccx or pointsX pixels from the centre and 1 at ccy or
				// pointsY; nearer pixels give negatives that max() discards.
				tempFloat = (distance - ccx) / (ccy - ccx);
				white = Math.max(white, tempFloat);
				if (y <= centerY) {
					distance = centerY - y;
				} else {
					distance = (centerY - y);
					distance = Math.abs(distance);
				}
				tempFloat = (distance - pointsX) / (pointsY - pointsX);
				white = Math.max(white, tempFloat);
				//apply jittering
				tempFloat = rnd.nextFloat() / 10f;
				white -= tempFloat;
				// apply front/back face texture specificity
				if (front) {
					// The front weight is scaled to at most 0.6, so only the back frame can reach
					// the solid-colour branch below.
					white *= 0.6f;
				}
				white = Math.min(Math.max(white, 0f), 1f);
				// Full weight writes opaque pure white or black. Partial weight blends each
				// channel: red 200 at weight 0.5 toward white gives 200*0.5+127.5 = 227.
				if (white == 1) {
					if (type == 2) {
						output[(mWidth * y) + x] = 0xFFFFFFFF;
					} else {//3
						output[(mWidth * y) + x] = 0xFF000000;
					}
				} else if (white > 0) {
					//mix
					float red1 = ColorFilter.getRedComponent(coloring);
					float green1 = ColorFilter.getGreenComponent(coloring);
					float blue1 = ColorFilter.getBlueComponent(coloring);
					white = Math.min(Math.max(white, 0f), 1f);
					float white2;
					if(type == 2) {
						white2 = 255 * white;
						red1 = red1 * (1 - white) + white2;
						green1 = green1 * (1 - white) + white2;
						blue1 = blue1 * (1 - white) + white2;
					} else {
						white2 = 0;
						red1 = red1 * (1 - white) + 0;
						green1 = green1 * (1 - white) + white2;
						blue1 = blue1 * (1 - white) + white2;
					}
					//to int
					int red = (int) red1;
					int green = (int) green1;
					int blue = (int) blue1;
					//limit
					red = Math.min(red, 255);
					green = Math.min(green, 255);
					blue = Math.min(blue, 255);
					//truncate to remove under info
					red = Math.max(red, 0);
					green = Math.max(green, 0);
					blue = Math.max(blue, 0);
					//save
					output[(mWidth * y) + x] = Color.rgb(red, green, blue);
				}
			}
		}
	}

}
