/*
 * Paints an impressionist brush-stroke effect from a source pixel array into a mutable output
 * bitmap. Setup works out the image size and diagonal, allocates a temporary buffer, and in
 * still-image mode blurs the input into it. It then builds three BrushStrokes workers that share
 * one pixel source and the output bitmap. process() turns brush size, stroke length, layer count
 * and modification into radii, step sizes, colour settings and overpaint sub-strokes, then paints
 * two to four layers from the largest brush to the smallest. Each layer is split into three
 * horizontal bands painted on separate threads, and the caller spins until all three done flags
 * are set before the next layer starts.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumStrokeLength;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.PixelOperation;

/* Impressionism brush stroke filter for Android bitmap */
public class FilterImpressionism implements FilterProcessInterface {

    /* Working image size */
    private int mWidth;
    private int mHeight;
    /**
     * Number of pixels (width times height), used as the size of the temporary buffer.
     */
    private int mPixelsCount;
    /**
     * Image diagonal truncated to an int, which sets the scale of every brush radius; for example,
     * 1920x1080 gives sqrt(4852800) = 2202.9, stored as 2202.
     */
    private int mDiagonal;

    /**
     * Starts true and is cleared by any setup step that fails; both processing methods return
     * without doing anything while it is false.
     */
    private boolean mInitialized = true;
    /**
     * True only when the constructor stored parameters; then process(FilterParameters) uses the
     * stored values instead of its argument.
     */
    private boolean mCommonProcess;
    /**
     * Selects the raw input rather than the blurred copy as the starting image and source, and
     * lower transparency values for the upper layers.
     */
    private boolean mVideo;
    /**
     * Each worker thread sets its flag when its band is finished; the flags are volatile so the
     * waiting loop in brushStrokesProcessThread sees the writes made by other threads.
     */
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * Base brush radius for the current call, computed as the diagonal divided by a per-level
     * divisor and clamped to at least 1.
     */
    private float mMinBrushRadius;

    /**
     * Layer radii, where 1 is the smallest (front) layer; each call sets only the radii its layer
     * count uses, and the others keep values from earlier calls.
     */
    private float mBrushRad1;
    private float mBrushRad2;
    private float mBrushRad3;
    private float mBrushRad4;

    /**
     * Maximum step counts per stroke: Back for the first layer, the plain value for middle layers,
     * Front for the last layer.
     */
    private int mBrushLength;
    private int mBrushLengthBack;
    private int mBrushLengthFront;

    /**
     * Source pixels in row-major order, width times height; blurred into mTemporaryPixels in still
     * mode, or sampled directly in video mode.
     */
    private int[] mWorkingInputPixels;
    private Bitmap mWorkingOutputBitmap;
    /**
     * In still mode this holds the blurred copy that the strokes sample and that process() copies
     * into the output as the background.
     */
    private int[] mTemporaryPixels;
    /**
     * Created only if the output bitmap is mutable; running out of memory while creating it leaves
     * the filter uninitialized.
     */
    private Canvas mOutputCanvas;

    /**
     * Single read source shared by all three workers: the blurred buffer in still mode, the raw
     * input in video mode.
     */
    private PixelOperation mPixelOperationIn;

    /**
     * One worker per horizontal band, so the three threads never share a worker; each worker keeps
     * its own replacement-colour list.
     */
    private BrushStrokes mBrushStrokes1, mBrushStrokes2, mBrushStrokes3;

    /* Parameters storage */
    private int mRadius;
    /**
     * Filled only by the parameter-storing constructor and read when mCommonProcess is true.
     */
    private EnumStrokeLength mLength;
    private int mCount;
    private int mModification;

    /* Constructor without stored filter parameters,
     * the parameters are passed to process()
     * @param inputPixels Source image
     * @param outputBitmap Target image
     * @param width Image width
     * @param height Image height */
    public FilterImpressionism(int[] inputPixels, Bitmap outputBitmap, int width, int height) {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap = outputBitmap;
        mVideo = false;
        // Setup must run after width, height and both images are assigned because it reads them;
        // video is false here, so the input is always pre-blurred.
        constructorSetup(false);
        // With false, each call to process(FilterParameters) reads its settings from the argument
        // it is given.
        mCommonProcess = false;
    }

    /* Constructor storing filter parameters for later processing
     * @param inputPixels Source image
     * @param outputBitmap Target image
     * @param width Image width
     * @param height Image height
     * @param filterParameters Filter parameters
     * @param video True for video frame processing (no pre-blur is applied) */
    public FilterImpressionism(int[] inputPixels, Bitmap outputBitmap, int width, int height,
                               FilterParameters filterParameters, boolean video) {

        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap = outputBitmap;
        // Copies the four settings out of filterParameters at construction, so later changes to
        // that object do not affect processing.
        mRadius = filterParameters.mBrushSize;
        mLength = filterParameters.mStrokeLength;
        mCount = filterParameters.mStrokeCount;
        mModification = filterParameters.mModification;
        mVideo = video;
        // Called after the fields are assigned for the same reason as in the other constructor;
        // the video flag picks blurred or raw sampling.
        constructorSetup(video);
        mCommonProcess = true;
    }

    /* Common setup method for both constructors */
    private void constructorSetup(boolean video) {
        mPixelsCount = mWidth * mHeight;
        /* Get image diagonal length
         * this value is used to determine brush sizes */
        mDiagonal = (int) Math.sqrt(mWidth * mWidth + mHeight * mHeight);
        // A Canvas can only be built on a mutable bitmap; with an immutable one the filter stays
        // uninitialized and never paints.
        if (mWorkingOutputBitmap.isMutable()) {
            try {
                mOutputCanvas = new Canvas(mWorkingOutputBitmap);
            } catch (OutOfMemoryError e) {
                mInitialized = false;
                mOutputCanvas = null;
            }
        } else {
            mInitialized = false;
        }
        // Failing to allocate the buffer also disables the filter instead of letting the error
        // escape the constructor.
        try {
            mTemporaryPixels = new int[mPixelsCount];
        } catch (OutOfMemoryError error) {
            mInitialized = false;
            mTemporaryPixels = null;
        }
        // The pixel source and workers are created only when all allocations succeeded, so they
        // stay null otherwise; every processing path checks mInitialized before it touches them.
        if (mInitialized) {
            /* For video processing skip the pre-blur */
            if (video) {
                // In video mode strokes sample the unblurred frame directly.
                mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
            } else {
                // Blurs the input into the temporary buffer at HIGH intensity, so stroke colours
                // are taken from a smoothed image.
                new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight).processThread(EnumIntensity3.HIGH, true);
                mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
            }
            /* Initialize brush stroke objects */
            mBrushStrokes1 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
            // All three workers read the same source and paint into the same bitmap; they differ
            // only in the row band given to each call.
            mBrushStrokes2 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
            mBrushStrokes3 = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
        }
    }

    /* Process image using filter parameters */
    @Override
    public void process(FilterParameters filterParameters) {
        // Without stored parameters the argument supplies the settings; with them the argument's
        // values are ignored. Either way variant is false, so the alternative modification-4
        // sub-strokes are reachable only through the five-argument overload.
        if (!mCommonProcess) {
            process(filterParameters.mBrushSize, filterParameters.mStrokeLength,
                    filterParameters.mStrokeCount, filterParameters.mModification, false);

        } else {
            process(mRadius, mLength, mCount, mModification, false);
        }
    }

    /* Process image using filter parameters
     * @param radius Brush size level
     * @param length Stroke length (SHORT, MEDIUM, LONG)
     * @param count Number of brush stroke layers (2, 3 or 4)
     * @param modification Filter modification 1-4
     * @param variant Selects the alternative overpaint strokes for modification 4 */
    public void process(int radius, EnumStrokeLength length, int count, int modification,
                        boolean variant) {
        // Does nothing if setup failed.
        if (mInitialized) {
            // Settings objects are created fresh on each call, so tweaks made by one modification
            // never carry into the next call.
            BrushStrokeSteps BrushStrokeStepsBack = new BrushStrokeSteps();
            BrushStrokeSteps BrushStrokeStepsFront = new BrushStrokeSteps();
            BrushStrokeColor BrushStrokeColorBack = new BrushStrokeColor();
            BrushStrokeColor BrushStrokeColorFront = new BrushStrokeColor();
            // One direction object serves every layer; its mDetectionSteps is reassigned before
            // each layer is painted.
            BrushStrokeDirection BrushStrokeDirection = new BrushStrokeDirection();
            // Overpaint sub-strokes stay null unless the modification sets them, and null is
            // passed to the workers as is.
            BrushSubStroke brushStrokeOverpaintLightBack = null;
            BrushSubStroke brushStrokeOverpaintDarkBack = null;
            BrushSubStroke brushStrokeOverpaintLightFront = null;
            BrushSubStroke brushStrokeOverpaintDarkFront = null;
            // stepMult scales every stroke step, nextStepMult scales only the front layer's
            // next-stroke step, and brushMult divides the detection step counts.
            float stepMult, nextStepMult, brushMult;
            stepMult = 1.0f;
            nextStepMult = 1.0f;
            brushMult = 1.0f;

            // Resets the output to the starting image first, so repeated calls do not pile strokes
            // onto earlier results.
            if (!mVideo) {
                /* Start from the blurred image, video frames start from the raw input */
                mWorkingOutputBitmap.setPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            } else {
                mWorkingOutputBitmap.setPixels(mWorkingInputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            }
            // Clears replacement colours left from a previous call; only modification 3 adds new
            // ones.
            mBrushStrokes1.resetReplaceColor();
            mBrushStrokes2.resetReplaceColor();
            mBrushStrokes3.resetReplaceColor();
            // Picks the divisor for the brush level; for a 2202 diagonal, level 1 gives 8.31,
            // level 2 or any unlisted value gives 10.74, level 3 gives 14.21 and level 4 gives
            // 19.15.
            switch (radius) {
                case 1:
                    mMinBrushRadius = (float) mDiagonal / 265.0f;
                    break;
                case 3:
                    mMinBrushRadius = (float) mDiagonal / 155.0f;
                    break;
                case 4:
                    mMinBrushRadius = (float) mDiagonal / 115.0f;
                    break;
                case 2:
                default:
                    mMinBrushRadius = (float) mDiagonal / 205.0f;
                    break;
            }
            // Small images would otherwise get sub-pixel brushes; for example, 200x150 has a
            // diagonal of 250, and 250/265 = 0.94 is raised to 1.
            if (mMinBrushRadius < 1.0F) mMinBrushRadius = 1.0F;
            // The first layer always gets 3 steps; the middle and front lengths grow from SHORT to
            // LONG.
            switch (length) {
                case SHORT:
                    mBrushLengthBack = 3;
                    mBrushLength = 3;
                    mBrushLengthFront = 4;
                    break;
                case MEDIUM:
                    mBrushLengthBack = 3;
                    mBrushLength = 4;
                    mBrushLengthFront = 5;
                    break;
                case LONG:
                    mBrushLengthBack = 3;
                    mBrushLength = 5;
                    mBrushLengthFront = 7;
                    break;
            }

            // Radii are multiples of the base radius; for count 3 with a base of 10.74, they are
            // 20.94, 13.96 and 6.98.
            switch (count) {
                case 2:
                    mBrushRad2 = mMinBrushRadius * 1.7f;
                    mBrushRad1 = mMinBrushRadius * 0.8f;
                    break;
                case 4:
                    mBrushRad4 = mMinBrushRadius * 2.3f;
                    mBrushRad3 = mMinBrushRadius * 1.7f;
                    mBrushRad2 = mMinBrushRadius * 1.1f;
                    mBrushRad1 = mMinBrushRadius * 0.5f;
                    break;
                case 3:
                default:
                    mBrushRad3 = mMinBrushRadius * 1.95f;
                    mBrushRad2 = mMinBrushRadius * 1.3f;
                    mBrushRad1 = mMinBrushRadius * 0.65f;
                    break;
            }

            switch (modification) {
                // Modification 2 uses shorter middle strokes, tighter steps (0.9) and wider front
                // spacing (2.1), and enlarges the smallest brush more at smaller levels; for level
                // 2 with count 3, 6.98 becomes 10.47.
                case 2:
                    mBrushLength = 3;
                    switch (length) {
                        case SHORT:
                            mBrushLengthFront = 4;
                            break;
                        case MEDIUM:
                            mBrushLengthFront = 5;
                            break;
                        case LONG:
                            mBrushLengthFront = 6;
                            break;
                    }
                    stepMult = 0.9f;
                    nextStepMult = 2.1f;
                    brushStrokeOverpaintLightBack = new BrushSubStroke(3, 7, 3, 1, 160);
                    brushStrokeOverpaintDarkBack = new BrushSubStroke(3, 6, 4, 1, 160);
                    brushStrokeOverpaintLightFront = new BrushSubStroke(3, 7, 3, 1, 160);
                    brushStrokeOverpaintDarkFront = new BrushSubStroke(3, 6, 4, 1, 160);
                    BrushStrokeColorBack.mColorShift = 2;
                    BrushStrokeColorBack.mColorSaturationMultiplier = 0.92f;
                    BrushStrokeColorBack.mStrokeColorIntensityRandom = 25;
                    BrushStrokeColorFront.mColorShift = 4;
                    BrushStrokeColorFront.mColorSaturationMultiplier = 1.25f;
                    BrushStrokeColorFront.mStrokeColorIntensityRandom = 21;
                    BrushStrokeColorFront.mHueRandom = 21;
                    BrushStrokeStepsFront.mNextStrokeStepRandomDivider = 0.25f;
                    if (radius == 4) {
                        mBrushRad1 *= 1.2f;
                    } else if (radius == 3) {
                        mBrushRad1 *= 1.35f;
                    } else if (radius == 1) {
                        mBrushRad1 *= 1.65f;
                    } else {
                        mBrushRad1 *= 1.5f;
                    }
                    break;
                // Modification 3 uses very short strokes, and the hue delta shrinks as strokes get
                // longer (10/14 for SHORT down to 4/6 for LONG).
                case 3:
                    mBrushLength = 2;
                    switch (length) {
                        case SHORT:
                            mBrushLengthFront = 2;
                            BrushStrokeColorBack.mHueDelta = 10;
                            BrushStrokeColorFront.mHueDelta = 14;
                            break;
                        case MEDIUM:
                            mBrushLengthFront = 3;
                            BrushStrokeColorBack.mHueDelta = 6;
                            BrushStrokeColorFront.mHueDelta = 9;
                            break;
                        case LONG:
                            mBrushLengthFront = 4;
                            BrushStrokeColorBack.mHueDelta = 4;
                            BrushStrokeColorFront.mHueDelta = 6;
                            break;
                    }
                    stepMult = 0.8f;
                    brushStrokeOverpaintLightBack = new BrushSubStroke(2, 15, 2, 1, 192);
                    // Only three overpaint sub-strokes are set here; the dark back one stays null.
                    brushStrokeOverpaintDarkFront = new BrushSubStroke(2, 10, 5, 1, 192);
                    brushStrokeOverpaintLightFront = new BrushSubStroke(2, 12, 2, 1, 192);
                    BrushStrokeDirection.mFirstDetectionDelta = 4;
                    BrushStrokeColorBack.mStrokeColorIntensityRandom = 25;
                    BrushStrokeColorBack.mStrokeColorIntensityDelta = 9;
                    BrushStrokeColorBack.mColorShift = 8;
                    BrushStrokeColorBack.mColorSaturationMultiplier = 1.15f;
                    BrushStrokeColorBack.mStrokeColorIntensityDelta = 12;
                    BrushStrokeColorBack.mColorFilter = 10854143;
                    BrushStrokeColorBack.mColorFilterMultiplier = 0.05f;
                    BrushStrokeColorBack.mHueRandom = 15;

                    // Front and back now refer to the same object, so anything set on one is seen
                    // by both; because each layer reassigns tolerance and transparency just before
                    // it runs, a front-layer setting affects only the layers painted after it.
                    BrushStrokeColorFront = BrushStrokeColorBack;
                    if (radius == 4) {
                        mBrushRad2 *= 0.92f;
                        mBrushRad1 *= 0.82f;
                    } else if (radius == 3) {
                        mBrushRad2 *= 0.96f;
                        mBrushRad1 *= 0.91f;
                    } else if (radius == 1) {
                        mBrushRad2 *= 1.07f;
                        mBrushRad1 *= 1.15f;
                    } else {
                        mBrushRad2 *= 1.02f;
                        mBrushRad1 *= 1.05f;
                    }
                    // With brushMult 3, the detection steps become 5/3 = 1 and 7/3 = 2 instead of
                    // 5 and 7; the two-step first layers are unaffected.
                    brushMult = 3.0f;
                    // The replacement palette is built on the first worker only and then copied,
                    // so all three bands use the same palette and ratio.
                    mBrushStrokes1.addReplaceColor(0xFFB0BC, 30);
                    mBrushStrokes1.addReplaceColor(0xFFBDE3, 30);
                    mBrushStrokes1.addReplaceColor(0xFF389F, 30);
                    mBrushStrokes1.addReplaceColor(0xFFA347, 30);
                    mBrushStrokes1.addReplaceColor(0xFF8B52, 30);
                    mBrushStrokes1.addReplaceColor(0xFFD7C9, 30);
                    mBrushStrokes1.addReplaceColor(0xFFEBF4, 30);
                    mBrushStrokes1.addReplaceColor(0xFFC300, 30);
                    mBrushStrokes1.addReplaceColor(0xFFEECC, 30);
                    mBrushStrokes1.addReplaceColor(0xFFE92C, 30);
                    mBrushStrokes1.addReplaceColor(0xFF0054, 30);
                    mBrushStrokes1.addReplaceColor(0xF8FF29, 30);
                    mBrushStrokes1.addReplaceColor(0xF7FFDB, 30);
                    mBrushStrokes1.addReplaceColor(0xABFFE7, 30);
                    mBrushStrokes1.addReplaceColor(0x03FF85, 30);
                    mBrushStrokes1.addReplaceColor(0xB5FF80, 30);
                    mBrushStrokes1.addReplaceColor(0x5EFFF7, 30);
                    mBrushStrokes1.addReplaceColor(0xEDF7FF, 30);
                    mBrushStrokes1.addReplaceColor(0x80F2FF, 30);
                    mBrushStrokes1.addReplaceColor(0xCCDAFF, 30);
                    mBrushStrokes1.addReplaceColor(0xA59EFF, 30);
                    mBrushStrokes1.addReplaceColor(0x7381FF, 30);
                    mBrushStrokes1.addReplaceColor(0xCCBCFF, 30);
                    mBrushStrokes1.addReplaceColor(0x8C48FF, 30);
                    mBrushStrokes1.addReplaceColor(0x00EBFF, 30);
                    mBrushStrokes1.addReplaceColor(0x5DFFFF, 30);
                    mBrushStrokes1.addReplaceColor(0x81BCFF, 30);
                    mBrushStrokes1.addReplaceColor(0x88A6FF, 30);
                    mBrushStrokes1.addReplaceColor(0x62BAFF, 30);
                    mBrushStrokes1.setReplaceColorRatio(60, 30, 10);
                    mBrushStrokes2.copyReplaceColor(mBrushStrokes1);
                    mBrushStrokes3.copyReplaceColor(mBrushStrokes1);
                    break;
                case 4:
                    // variant swaps in the alternative set of four overpaint sub-strokes.
                    if (variant) {
                        brushStrokeOverpaintLightBack = new BrushSubStroke(2, 14, 6, 1);
                        brushStrokeOverpaintDarkBack = new BrushSubStroke(1, 9, 4, 0);
                        brushStrokeOverpaintLightFront = new BrushSubStroke(2, 18, 5, 1);
                        brushStrokeOverpaintDarkFront = new BrushSubStroke(1, 12, 3, 0);
                    } else {
                        brushStrokeOverpaintLightBack = new BrushSubStroke(2, 17, 6, 1);
                        brushStrokeOverpaintDarkBack = new BrushSubStroke(1, 11, 4, 1);
                        brushStrokeOverpaintLightFront = new BrushSubStroke(2, 22, 5, 1);
                        brushStrokeOverpaintDarkFront = new BrushSubStroke(1, 15, 3, 1);
                    }
                    // Lengthens the front strokes by two steps on top of the length setting; for
                    // example, LONG goes from 7 to 9.
                    mBrushLengthFront += 2;
                    BrushStrokeColorBack.mColorSaturationMultiplier = 1.05f;
                    BrushStrokeColorFront.mHueRandom = 17;
                    break;
                // Modification 1 and any unlisted value share these defaults.
                case 1:
                default:
                    brushStrokeOverpaintLightBack = new BrushSubStroke(2, 5, 4, 0);
                    brushStrokeOverpaintDarkBack = new BrushSubStroke(2, 5, 4, 0);
                    brushStrokeOverpaintLightFront = new BrushSubStroke(3, 4, 4, 0);
                    brushStrokeOverpaintDarkFront = new BrushSubStroke(2, 4, 3, 1);
                    BrushStrokeColorFront.mHueRandom = 10;
            }

            // The first layer of each count runs with firstProcess true and the later ones with
            // false. Step sizes are truncated multiples of each layer's radius; for count 3 with
            // modification 1 and a 20.94 radius, the step is 39 and the next-stroke step is 23.
            switch (count) {
                case 2:
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad2 * 1.7f * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLengthBack;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad2 * 1.0f * stepMult);
                    // Integer division: 5 / 1 = 5 steps normally, and 5 / 3 = 1 when modification
                    // 3 sets brushMult to 3.
                    BrushStrokeDirection.mDetectionSteps = 5 / (int) brushMult;
                    BrushStrokeColorBack.mColorTolerance = 110;
                    BrushStrokeColorBack.mTransparency = 255;
                    brushStrokesProcessThread((int) mBrushRad2, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            brushStrokeOverpaintLightBack, brushStrokeOverpaintDarkBack,
                            true);
                    BrushStrokeStepsFront.mStrokeStep = (int) (mBrushRad1 * 1.8f * stepMult);
                    BrushStrokeStepsFront.mStrokeMaxSteps = mBrushLengthFront;
                    BrushStrokeStepsFront.mNextStrokeStep = (int) (mBrushRad1 * 1.6f * stepMult * nextStepMult);
                    BrushStrokeDirection.mDetectionSteps = 7 / (int) brushMult;
                    BrushStrokeColorFront.mColorTolerance = 40;
                    // Video frames get a slightly more transparent front layer than stills.
                    if (mVideo) {
                        BrushStrokeColorFront.mTransparency = 200;
                    } else {
                        BrushStrokeColorFront.mTransparency = 215;
                    }
                    brushStrokesProcessThread((int) mBrushRad1, BrushStrokeStepsFront, BrushStrokeDirection, BrushStrokeColorFront,
                            brushStrokeOverpaintLightFront, brushStrokeOverpaintDarkFront,
                            false);
                    break;

                case 4:
                    // The two largest layers of the four-layer sequence get no overpaint
                    // sub-strokes; only the two smaller ones do.
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad4 * 2.1f * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLengthBack;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad4 * 1.2f * stepMult);
                    BrushStrokeDirection.mDetectionSteps = 2;
                    BrushStrokeColorBack.mColorTolerance = 110;
                    BrushStrokeColorBack.mTransparency = 255;
                    brushStrokesProcessThread((int) mBrushRad4, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            null, null,
                            true);
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad3 * 2.0f * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLength;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad3 * 1.5f * stepMult);
                    BrushStrokeDirection.mDetectionSteps = 3;
                    BrushStrokeColorBack.mColorTolerance = 70;
                    BrushStrokeColorBack.mTransparency = 230;
                    brushStrokesProcessThread((int) mBrushRad3, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            null, null,
                            false);
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad2 * 2.0f * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLength;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad2 * 1.7f * stepMult);
                    BrushStrokeDirection.mDetectionSteps = 5 / (int) brushMult;
                    BrushStrokeColorBack.mColorTolerance = 40;
                    // The third layer is already partly transparent, and video lowers it further
                    // (185 against 205).
                    if (mVideo) {
                        BrushStrokeColorBack.mTransparency = 185;
                    } else {
                        BrushStrokeColorBack.mTransparency = 205;
                    }
                    brushStrokesProcessThread((int) mBrushRad2, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            brushStrokeOverpaintLightBack, brushStrokeOverpaintDarkBack,
                            false);
                    BrushStrokeStepsFront.mStrokeStep = (int) (mBrushRad1 * 1.8f * stepMult);
                    BrushStrokeStepsFront.mStrokeMaxSteps = mBrushLengthFront;
                    BrushStrokeStepsFront.mNextStrokeStep = (int) (mBrushRad1 * 1.9f * stepMult * nextStepMult);
                    BrushStrokeDirection.mDetectionSteps = 7 / (int) brushMult;
                    // The front layer has the tightest colour tolerance (15) of all the sequences.
                    BrushStrokeColorFront.mColorTolerance = 15;
                    if (mVideo) {
                        BrushStrokeColorFront.mTransparency = 140;
                    } else {
                        BrushStrokeColorFront.mTransparency = 180;
                    }
                    brushStrokesProcessThread((int) mBrushRad1, BrushStrokeStepsFront, BrushStrokeDirection, BrushStrokeColorFront,
                            brushStrokeOverpaintLightFront, brushStrokeOverpaintDarkFront,
                            false);
                    break;

                case 3:
                default:
                    // Default three-layer sequence: a large opaque first layer without overpaint,
                    // then a medium and a small layer, each more transparent.
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad3 * 1.9f * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLengthBack;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad3 * 1.1f * stepMult);
                    BrushStrokeDirection.mDetectionSteps = 2;
                    BrushStrokeColorBack.mColorTolerance = 110;
                    BrushStrokeColorBack.mTransparency = 255;
                    brushStrokesProcessThread((int) mBrushRad3, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            null, null,
                            true);
                    // The 2.2 is a double, so the product is computed in double before truncation;
                    // for a 13.96 radius the step is 30 and the next-stroke step is 20.
                    BrushStrokeStepsBack.mStrokeStep = (int) (mBrushRad2 * 2.2 * stepMult);
                    BrushStrokeStepsBack.mStrokeMaxSteps = mBrushLength;
                    BrushStrokeStepsBack.mNextStrokeStep = (int) (mBrushRad2 * 1.5f * stepMult);
                    BrushStrokeDirection.mDetectionSteps = 5 / (int) brushMult;
                    BrushStrokeColorBack.mColorTolerance = 65;
                    if (mVideo) {
                        BrushStrokeColorBack.mTransparency = 210;
                    } else {
                        BrushStrokeColorBack.mTransparency = 225;
                    }
                    brushStrokesProcessThread((int) mBrushRad2, BrushStrokeStepsBack, BrushStrokeDirection, BrushStrokeColorBack,
                            brushStrokeOverpaintLightBack, brushStrokeOverpaintDarkBack,
                            false);
                    // For a 6.98 radius, the step and the next-stroke step are both 12 when
                    // nextStepMult is 1.
                    BrushStrokeStepsFront.mStrokeStep = (int) (mBrushRad1 * 1.8f * stepMult);
                    BrushStrokeStepsFront.mStrokeMaxSteps = mBrushLengthFront;
                    BrushStrokeStepsFront.mNextStrokeStep = (int) (mBrushRad1 * 1.8f * stepMult * nextStepMult);
                    BrushStrokeDirection.mDetectionSteps = 7 / (int) brushMult;
                    BrushStrokeColorFront.mColorTolerance = 25;
                    if (mVideo) {
                        BrushStrokeColorFront.mTransparency = 165;
                    } else {
                        BrushStrokeColorFront.mTransparency = 195;
                    }
                    brushStrokesProcessThread((int) mBrushRad1, BrushStrokeStepsFront, BrushStrokeDirection, BrushStrokeColorFront,
                            brushStrokeOverpaintLightFront, brushStrokeOverpaintDarkFront,
                            false);
                    break;
            }
        }
    }

    /* Process brush strokes splitted in three threads with specified parameters */
    public void brushStrokesProcessThread(final int strokeRadius, final BrushStrokeSteps strokeStep,
                                          final BrushStrokeDirection dirDetect, final BrushStrokeColor color,
                                          final BrushSubStroke lightSubStroke, final BrushSubStroke darkSubStroke,
                                          final boolean firstProcess) {
        // Does nothing if setup failed.
        if (mInitialized) {
            // Flags must be cleared before the threads start, or the wait below could return at
            // once on the true values left by the previous layer.
            mThreadDone_1 = false;
            mThreadDone_2 = false;
            mThreadDone_3 = false;
            // Tiny radii can truncate the next-stroke step to 0; raising it to 1 keeps the
            // band-boundary divisions below from dividing by zero.
            if (strokeStep.mNextStrokeStep < 1) strokeStep.mNextStrokeStep = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Band edges are rounded down to a multiple of the next-stroke step, evaluated
                    // left to right; with a height of 1080 and a step of 23, 1080/3 = 360, and
                    // 360/23*23 = 345.
                    mBrushStrokes1.brushStrokesProcessThr(0, mHeight / 3 / strokeStep.mNextStrokeStep * strokeStep.mNextStrokeStep,
                            strokeRadius,
                            strokeStep, dirDetect, color,
                            lightSubStroke, darkSubStroke, null, null, firstProcess);
                    mThreadDone_1 = true;
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts where the first band ends; its own end, 720/23*23 = 713 in the same
                    // example, is where the third band begins.
                    mBrushStrokes2.brushStrokesProcessThr(mHeight / 3 / strokeStep.mNextStrokeStep * strokeStep.mNextStrokeStep,
                            mHeight / 3 * 2 / strokeStep.mNextStrokeStep * strokeStep.mNextStrokeStep,
                            strokeRadius, strokeStep, dirDetect, color,
                            lightSubStroke, darkSubStroke, null, null, firstProcess);
                    mThreadDone_2 = true;
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The last band always runs to the full height, so the rows lost to rounding
                    // down are covered here.
                    mBrushStrokes3.brushStrokesProcessThr(mHeight / 3 * 2 / strokeStep.mNextStrokeStep * strokeStep.mNextStrokeStep,
                            mHeight, strokeRadius, strokeStep, dirDetect, color,
                            lightSubStroke, darkSubStroke, null, null, firstProcess);
                    mThreadDone_3 = true;
                }
            }).start();

            // Busy-waits on the calling thread until all three bands are done. This is needed
            // because the caller reassigns the shared settings objects for the next layer, and
            // each layer paints over the previous one in the same bitmap.
            while ((!mThreadDone_1) || (!mThreadDone_2) || (!mThreadDone_3)) {
            }
        }
    }

}
