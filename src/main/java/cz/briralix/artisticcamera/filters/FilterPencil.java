package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * Class for creating PENCIL DRAWING.
 * It supports two modes of processing (see constructors). "Regular" constructor
 *  will usually be used with other process() method to process with default
 *  filter parameters.
 *
 */
public class FilterPencil implements FilterProcessInterface{

	// FILTER PARAMETERS
	// (apply only for CommonProcess mode)
	/** max. radius of brush */
	private int mBrushRadius;
	/** length of strokes */
	private EnumStrokeLength mLength;
	/** count of strokes */
	private int mCount;
	/** round strokes [true],
	 *  or straight strokes [false] */
	private boolean mRound;
	/** black-white */
	private boolean mBW;
	/** dark */
	private boolean mDark;
	private int mBrushStrokesDirection;

	// MAIN VARIABLES
	private Bitmap mWorkingOutputBitmap;
	private int mWidth;
	private int mHeight;
	/** performance parameter: processing of video */
	private boolean mVideo;
	private int[] mWorkingInputPixels;
	/** buffer for pixels of image */
	private int[] mWorkingOutputPixels;
	/** is current process using common parameters set
	 *  in constructor */
	private boolean mCommonProcess;

	// SECONDARY VARIABLES
	/** information about current initialization */
	private boolean mInitialized = true;
	/** auxiliary output canvas */
	private Canvas mOutputCanvas;
	/** total number of pixels of image */
	private int mPixelsCount;
	/** diagonal of image */
    private int mDiagonal;
    /** base radius for strokes */
    private float mMinBrushRadius;
	/** stroke length variables */
    private int mBrushLengthBack;
    private int mBrushLength;
    private int mBrushLengthFront;
	/** stroke radius variables */
    private float mBrushRad4;
    private float mBrushRad3;
    private float mBrushRad2;
    private float mBrushRad1;
    private int[] mTemporaryPixels;
	/** access to pixels of input image */
    private PixelOperation mPixelOperationIn;
    /** BrushStrokes() processing engines */
	private BrushStrokes mBrushStrokes1;
	private BrushStrokes mBrushStrokes2;
	private BrushStrokes mBrushStrokes3;
	// Threads synchronization - multithreading help objects and variables
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;


	/**
	 * Constructor for Regular mode, uses common input image pixels and input
	 *  output original empty bitmap.
	 * Reference.
	 * @param workingInputPixels reference to pixels
	 * @param workingOutputBitmap reference to bitmap
	 * @param width image width
	 * @param height image height
	 */
	public FilterPencil(int[] workingInputPixels, Bitmap workingOutputBitmap,
			int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputBitmap = workingOutputBitmap;
		mVideo = false;

		constructorSetup();

		mCommonProcess = false;
	}

	/**
	 * Constructor for CommonProcess mode, uses common input image pixels and
	 *  input output original empty bitmap.
	 * Reference.
	 * @param workingInputPixels reference to pixels
	 * @param workingOutputBitmap reference to bitmap
	 * @param width image width
	 * @param height image height
	 * @param fp parameters of filter
	 * @param video mode for video processing
	 */
	public FilterPencil(int[] workingInputPixels, Bitmap workingOutputBitmap,
			int width, int height, FilterParameters fp, boolean video) {
		this.mWidth = width;
		this.mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputBitmap = workingOutputBitmap;
		this.mVideo = video;
		
		// assign processing parameters
		mBrushRadius = fp.mBrushSize;
		mLength = fp.mStrokeLength;
		mCount = fp.mStrokeCount;
		mRound = fp.mRound;
		mBW = fp.mBW;
		mDark = fp.mInvert;
		mBrushStrokesDirection = fp.mStrokeDirection;

		constructorSetup();

		mCommonProcess = true;
	}

	/**
	 * Common setup for both modes of class.
	 * Create output canvas, buffers, PixelOperation.
	 */
	private void constructorSetup() {

		mPixelsCount = mWidth * mHeight;

		// This is the integer diagonal, used to scale brush size to the image. For 1920x1080 it
		// gives 2202.
		mDiagonal = (int)Math.sqrt(mWidth*mWidth + mHeight*mHeight);

		// output canvas
		if (mWorkingOutputBitmap.isMutable()) {
			try {
				mOutputCanvas = new Canvas(mWorkingOutputBitmap);
			}
			catch (OutOfMemoryError e) {
				mInitialized = false;
				mOutputCanvas = null;
    		}
		}
		else {
			mInitialized = false;
		}

		// allocate pixels buffer
		try {
			mTemporaryPixels = new int[mPixelsCount];
		}
		catch (OutOfMemoryError e) {
			mInitialized = false;
			mTemporaryPixels = null;
		}
		try {
			// The output pixel buffer is mWidth*mHeight ints, the same size as mTemporaryPixels.
			mWorkingOutputPixels = new int[mPixelsCount];
		}
		catch (OutOfMemoryError e) {
			mInitialized = false;
			mWorkingOutputPixels = null;
		}

		// The sampling buffer is fixed here, not in process(). In video colour mode
		// mTemporaryPixels is never filled, so strokes must read the raw input. The bw flag given
		// to process() in video mode must match the one given at construction.
		if (mInitialized) {
			// create objects
			if (mVideo) {
				if (mBW) {
					mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
				}
				else {
					mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
				}
			}
			else {
				mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
			}

			// All three engines share one pixel reader and one output bitmap. Each one only works
			// on its own band of rows.
			mBrushStrokes1 = new BrushStrokes(mPixelOperationIn,
					mWorkingOutputBitmap, mWidth, mHeight);
			mBrushStrokes2 = new BrushStrokes(mPixelOperationIn,
					mWorkingOutputBitmap, mWidth, mHeight);
			mBrushStrokes3 = new BrushStrokes(mPixelOperationIn,
					mWorkingOutputBitmap, mWidth, mHeight);
		}

	}

	@Override
	public void process(FilterParameters fp) {
		// Regular mode takes every setting from fp on each call. CommonProcess mode ignores fp and
		// uses the values given to the constructor.
		if (!mCommonProcess) {
			int b = fp.mBrushSize;
			EnumStrokeLength l = fp.mStrokeLength;
			int c = fp.mStrokeCount;
			boolean r = fp.mRound;
			boolean bw = fp.mBW;
			boolean d = fp.mInvert;
			int s = fp.mStrokeDirection;

			process(b, l, c, r, bw, d, s, false);
		}
		else {
			process(mBrushRadius, mLength, mCount,
					mRound, mBW, mDark, mBrushStrokesDirection, false);
		}
	}

	/**
	 * PENCIL DRAWING processing.
	 * Resulting output image is drawn into canvas of assigned Bitmap.
	 * @param brushRadius size of brush
	 * @param length length of strokes
	 * @param count count of stroke layers
	 * @param round round strokes
	 * @param bw black-white
	 * @param dark dark
	 * @param direction direction of strokes
	 * @param aggressiveOptimization UNUSED
	 */
	public void process(int brushRadius, EnumStrokeLength length, int count,
			boolean round, boolean bw, boolean dark, int direction,
			boolean aggressiveOptimization) {
		
		// When setup failed, the output bitmap is left untouched.
		if (mInitialized) {
			
			// params
			BrushStrokeSteps bssp = new BrushStrokeSteps();
			BrushStrokeSteps bssc = new BrushStrokeSteps();
			BrushStrokeColor bscp = new BrushStrokeColor();
			BrushStrokeColor bscc = new BrushStrokeColor();
			BrushStrokeDirection bsd = new BrushStrokeDirection();
			
	        Random rnd = new Random();
	        
	        int r, g, b;
			
			if (!mVideo) {
				// input image preparation
		        FilterBlur blur = new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight);
		        blur.processThread(1, 2);
		        blur = null;
			}
			else {
				// Video frames skip the pre-blur and shift the direction by 16. This changes only
				// the local copy, so mBrushStrokesDirection keeps its value.
				direction = direction + 16;
			}
			
			// input image preparation
			if (bw) {
				if (mVideo) {
					ColorFilter.convertToGrayColor(mWorkingInputPixels, mTemporaryPixels, mPixelsCount, 0.3f, 0.5f, 0.2f);
				}
				else {
					ColorFilter.convertToGrayColor(mTemporaryPixels, mTemporaryPixels, mPixelsCount, 0.3f, 0.5f, 0.2f);
				}
				// Only the red channel of the gray image is read, so the gray value must be
				// present there. In light mode, a white pixel gives 71+175=246. With round strokes
				// this becomes 282-19=263, which is clamped to 255.
				for (int i=0; i<mPixelsCount; i++) {

					r = mTemporaryPixels[i];

					if (dark) {
						r = (int)(((r & 0x00ff0000) >> 16) * 0.30f);
					}
					else {
						r = (int)(((r & 0x00ff0000) >> 16) * 0.28f) + 175;
					}

					if (round) {
						r = (int)(r * 1.15f) - 19;
					}
					else {
						r = (int)(r * 1.25f) - 30;
					}
					
					r = Math.min(r, 255);
					r = Math.max(r, 0);

					mWorkingOutputPixels[i] = Color.rgb(r, r, r);
				}
			}
			else {
				for (int i=0; i<mPixelsCount; i++) {
					int pixel;
					if (mVideo) {
						pixel = mWorkingInputPixels[i];
					}
					else {
						pixel = mTemporaryPixels[i];
					}

					if (dark) {
						r = (int)(((pixel & 0x00ff0000) >> 16) * 0.30f);
						g = (int)(((pixel & 0x0000ff00) >> 8) * 0.30f);
						b = (int)((pixel & 0x000000ff) * 0.30f);
					}
					else {
						// No clamp is needed here. Light channels range from 150 to 188, and dark
						// channels from 0 to 76.
						r = (int)(((pixel & 0x00ff0000) >> 16) * 0.15f) + 150;
						b = (int)((pixel & 0x000000ff) * 0.15f) + 150;
						g = (int)(((pixel & 0x0000ff00) >> 8) * 0.15f) + 150;
					}
					
					mWorkingOutputPixels[i] = Color.rgb(r, g, b);
				}
			}
			// This flat tinted base is written before any strokes, so the stroke layers paint over
			// it.
			mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			
	        // The base radius scales with the image diagonal. For 1920x1080 the diagonal is 2202,
	        // so the radius is 10.2 for size 1, 12.2 by default, 15.7 for size 3 and 19.1 for size
	        // 4.
	        switch (brushRadius) {
			case 1:
				mMinBrushRadius = mDiagonal/215.0f;
				break;
			case 3:
				mMinBrushRadius = mDiagonal/140.0f;
				break;
			case 4:
				mMinBrushRadius = mDiagonal/115.0f;
				break;
			default:
				mMinBrushRadius = mDiagonal/180.0f;
				break;
			}
			
			// manage stroke length parameters
			float strokeLengthMultiplier = 1.0f;
			switch (length) {
			case SHORT:
				mBrushLengthBack = 3;
				mBrushLength = 3;
				mBrushLengthFront = 5;
				strokeLengthMultiplier = 0.9f;
				break;
			case LONG:
				mBrushLengthBack = 3;
				mBrushLength = 4;
				mBrushLengthFront = 8;
				strokeLengthMultiplier = 1.1f;
				break;
			// For other lengths the three stroke lengths keep the values left by an earlier call.
			// Before any earlier call they are 0.
			default:
				// no modifications
				break;
			}
			
			// manage stroke radius parameters
			if (count == 2) {
				mBrushRad2 = 1.8f * mMinBrushRadius;
				mBrushRad1 = 0.8f * mMinBrushRadius;
			}
			else {
				mBrushRad4 = 1.9f * mMinBrushRadius;
				mBrushRad3 = 1.4f * mMinBrushRadius;
				mBrushRad2 = 1.0f * mMinBrushRadius;
				mBrushRad1 = 0.7f * mMinBrushRadius;
			}
			
			// manage brush stroke parameters
			float smallMultiplier = 1.0f;
			// Round strokes divide each sub-stroke's second value by 1.5, so 56 becomes 37.
			if (round) {
				smallMultiplier = 1.5f;
			}

			BrushSubStroke bssSD = null;
			BrushSubStroke bssSF = null;
			BrushSubStroke bssLD = null;
			BrushSubStroke bssLF = null;
			
			BrushSubStroke bssMD = null;
			BrushSubStroke bssMF = null;

			if (count == 2) {
				bssLD = new BrushSubStroke(3, (int)(56/smallMultiplier), 7, 1, 48);
				bssLF = new BrushSubStroke(3, (int)(28/smallMultiplier), 7, 1, 48);
			}
			else {
				bssSD = new BrushSubStroke(1, (int)(26/smallMultiplier), 10, 1, 28);
				bssSF = new BrushSubStroke(1, (int)(20/smallMultiplier), 10, 1, 28);
				bssMD = new BrushSubStroke(1, (int)(36/smallMultiplier), 8, 1, 32);
				bssMF = new BrushSubStroke(1, (int)(24/smallMultiplier), 8, 1, 32);
				bssLD = new BrushSubStroke(2, (int)(52/smallMultiplier), 6, 1, 40);
				bssLF = new BrushSubStroke(2, (int)(28/smallMultiplier), 6, 1, 40);
			}
			// sub-strokes of the front layer, same for all counts
			BrushSubStroke bssFD = new BrushSubStroke(2, (int)(64/smallMultiplier), 6, 1, 42);
			BrushSubStroke bssFF = new BrushSubStroke(2, (int)(32/smallMultiplier), 6, 1, 42);

			// manage brush color parameters
			int transparencyBackDelta = 0;
			int transparencyFrontDelta = 0;
			
			// Final alphas are 40 plus these deltas: 25 behind and 35 in front for black-white,
			// and 10 behind and 5 in front for colour.
			if (bw) {
				transparencyBackDelta = -15;
				transparencyFrontDelta = -5;
			}
			else {
				if (dark) {
					bscc.mStrokeColorIntensityDelta = 25;
				}
				bscc.mColorSaturationMultiplier = 1.2f;
				transparencyBackDelta = -30;
				transparencyFrontDelta = -30 - 5;
			}
			
			// manage detection parameters for direction of stroke
			float strokeStepMultiplier = 1.0f;
			int multip = 1;
			int detectionStepsExt = 1;
			// Round strokes also halve the colour tolerances, and they widen the detection window
			// around the direction a hundredfold.
			if (round) {
				strokeStepMultiplier = 0.95f;
				multip = 2;
				detectionStepsExt = 100;
			}
			
	        // START OF FILTER PROCESSING ======================

			// ------------------- stroke layers
			switch(count) {
			case 2:
				bssp.mStrokeStep = (int)(1.8f * mBrushRad2 * strokeStepMultiplier);
				bssp.mStrokeMaxSteps = mBrushLengthBack;
				bssp.mNextStrokeStep = (int)(1.2f * mBrushRad2 * strokeStepMultiplier);
				bsd.mDetectionSteps = 3;
				bscp.mColorTolerance = 450/multip;
				bscp.mTransparency = 40 + transparencyBackDelta;
				bsd.mDetectionMin = direction-6*detectionStepsExt;
				bsd.mDetectionMax = direction+6*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad2), bssp, bsd, bscp, bssLF, bssLD, null, true);

				bssc.mStrokeStep = (int)(1.7f * mBrushRad1 * strokeStepMultiplier);
				bssc.mStrokeMaxSteps = mBrushLengthFront;
				bssc.mNextStrokeStep = (int)(1.4f * mBrushRad1 * strokeStepMultiplier * strokeLengthMultiplier);
				bsd.mDetectionSteps = 5;
				bscc.mColorTolerance = 220/multip;
				bscc.mTransparency = 40 + transparencyFrontDelta;
				bsd.mDetectionMin = direction-3*detectionStepsExt;
				bsd.mDetectionMax = direction+3*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad1), bssc, bsd, bscc, bssFF, bssFD, null, true);
				
				break;
			default:
				bssp.mStrokeStep = (int)(2.1f * mBrushRad4 * strokeStepMultiplier);
				bssp.mStrokeMaxSteps = mBrushLengthBack;
				bssp.mNextStrokeStep = (int)(1.9f * mBrushRad4 * strokeStepMultiplier);
				bsd.mDetectionSteps = 2;
				bscp.mColorTolerance = 300/multip;
				bscp.mTransparency = 40 + transparencyBackDelta;
				bsd.mDetectionMin = direction-8*detectionStepsExt;
				bsd.mDetectionMax = direction+8*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad4), bssp, bsd, bscp, bssSF, bssSD, null, false);
				
				bssp.mStrokeStep = (int)(2f * mBrushRad3 * strokeStepMultiplier);
				bssp.mStrokeMaxSteps = mBrushLength - 1;
				bssp.mNextStrokeStep = (int)(1.8f * mBrushRad3 * strokeStepMultiplier);
				bsd.mDetectionSteps = 3;
				bscp.mColorTolerance = 450/multip;
				bscp.mTransparency = 40 + transparencyBackDelta;
				bsd.mDetectionMin = direction-6*detectionStepsExt;
				bsd.mDetectionMax = direction+6*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad3), bssp, bsd, bscp, bssMF, bssMD, null, false);

				bssp.mStrokeStep = (int)(1.9f * mBrushRad2 * strokeStepMultiplier);
				bssp.mStrokeMaxSteps = mBrushLength;
				bssp.mNextStrokeStep = (int)(1.6f * mBrushRad2 * strokeStepMultiplier);
				bsd.mDetectionSteps = 4;
				bscp.mColorTolerance = 200/multip;
				bscp.mTransparency = 40 + transparencyFrontDelta;
				bsd.mDetectionMin = direction-4*detectionStepsExt;
				bsd.mDetectionMax = direction+4*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad2), bssp, bsd, bscp, bssLF, bssLD, null, true);

				bssc.mStrokeStep = (int)(1.7f * mBrushRad1 * strokeStepMultiplier);
				bssc.mStrokeMaxSteps = mBrushLengthFront;
				bssc.mNextStrokeStep = (int)(1.4f * mBrushRad1 * strokeStepMultiplier * strokeLengthMultiplier);
				bsd.mDetectionSteps = 5;
				bscc.mColorTolerance = 220/multip;
				bscc.mTransparency = 40 + transparencyFrontDelta;
				bsd.mDetectionMin = direction-2*detectionStepsExt;
				bsd.mDetectionMax = direction+2*detectionStepsExt;
				brushStrokesProcessThread((int)(mBrushRad1), bssc, bsd, bscc, bssFF, bssFD, null, true);
				
				break;
			}

			// ------------------- smoothing of result

			mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);

			FilterBlur blur = new FilterBlur(mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight);
			// The smallest brush gets a different final blur setting from the other sizes.
			if (brushRadius != 1) {
			    blur.processThread(1, 2);
			}
			else {
			    blur.processThread(1, 3);
			}
			
			mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		}
	}
	
	/**
	 * Multi-threaded processing method.
	 * @param strokeRadius radius of strokes
	 * @param strokeStep step parameters of strokes
	 * @param direction direction detection parameters
	 * @param color color parameters of strokes
	 * @param sst3 light sub-stroke
	 * @param sst4 dark sub-stroke
	 * @param excludeRegion excluded region
	 * @param firstTime first processing pass
	 */
	private void brushStrokesProcessThread(int strokeRadius,
			final BrushStrokeSteps strokeStep, final BrushStrokeDirection direction, final BrushStrokeColor color,
			final BrushSubStroke sst3, final BrushSubStroke sst4,
			final BrushStrokeRegion excludeRegion, final boolean firstTime) {

		if (mInitialized) {
	
			// Synchronization with help of threads
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			strokeStep.mNextStrokeStep = Math.max(1, strokeStep.mNextStrokeStep);
			
			Thread thread1 = new Thread(new Runnable() {
	            public void run() {
	                // The bands are split at mHeight/3 and 2*mHeight/3, rounded down to a multiple
	                // of mNextStrokeStep, so the stroke rows line up across bands. For example,
	                // with height 1000 and step 12 the bands are 0..324, 324..660 and 660..1000.
	                // mNextStrokeStep must be at least 1 because it is a divisor.
	                mBrushStrokes1.brushStrokesProcessThr(0, mHeight/3/strokeStep.mNextStrokeStep*strokeStep.mNextStrokeStep, strokeRadius, strokeStep, direction, color, sst3, sst4, excludeRegion, null, firstTime);
	                mThreadDone_1 = true;
	            }
	        });
			thread1.start();
			Thread thread2 = new Thread(new Runnable() {
	            public void run() {
	                mBrushStrokes2.brushStrokesProcessThr(mHeight/3/strokeStep.mNextStrokeStep*strokeStep.mNextStrokeStep, mHeight/3*2/strokeStep.mNextStrokeStep*strokeStep.mNextStrokeStep, strokeRadius, strokeStep, direction, color, sst3, sst4, excludeRegion, null, firstTime);
	                mThreadDone_2 = true;
	            }
	        });
			thread2.start();
			Thread thread3 = new Thread(new Runnable() {
	            public void run() {
	                // The last band always ends at mHeight, so rows lost to rounding go to this
	                // band.
	                mBrushStrokes3.brushStrokesProcessThr(mHeight/3*2/strokeStep.mNextStrokeStep*strokeStep.mNextStrokeStep, mHeight, strokeRadius, strokeStep, direction, color, sst3, sst4, excludeRegion, null, firstTime);
	                mThreadDone_3 = true;
	            }
	        });
			thread3.start();
			
			// Spin until all three bands report done. The flags are volatile so this loop sees the
			// workers' writes. Returning only after every band has finished matters because the
			// caller reuses the same step, direction and colour objects for the next layer, and
			// each layer must be painted over the finished one below it.
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {
			}
		}
	}

}
