/*
 * Converts an input pixel array into a hue-tinted, gradient-mapped image with brush strokes
 * painted over it, and writes the result into the supplied bitmap. The constructors store the
 * sizes and buffers, then constructorSetup allocates the working arrays, canvas and stroke
 * painters; if any step fails, process does nothing. process blurs still images, maps each pixel's
 * weighted brightness through a six-stop gradient, paints one threaded stroke pass and three
 * single-painter passes, then blends the painted bitmap back with the input. mTemporaryPixels is
 * reused in turn as the blur target, the gradient image that the strokes' PixelOperation wraps,
 * and the read-back of the painted bitmap.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;


public class FilterAbstractBlueMetal implements FilterProcessInterface {

    /**
     * Starts true and only constructorSetup ever sets it false; process and
     * brushStrokesProcessThread both return at once when it is false.
     */
    private boolean             mInitialized        = true;
    private Canvas              mOutputCanvas;
    private int                 mWidth;
    private int                 mHeight;
    private int                 mPixelsCount;
    /**
     * Truncated diagonal in pixels that brush radii are derived from; for 1920x1080 it is
     * (int)sqrt(4852800) = 2202.
     */
    private int                 mDiagonal;
    private Bitmap              mWorkingOutputBitmap;
    private int[]               mWorkingInputPixels;
    private int[]               mWorkingOutputPixels;
    private int[]               mTemporaryPixels;
    /**
     * One painter per horizontal band in brushStrokesProcessThread, all built over the same
     * PixelOperation and output bitmap.
     */
    private BrushStrokes        mBrushStrokes1,mBrushStrokes2,mBrushStrokes3;
    private PixelOperation      mPixelOperationIn;
    /**
     * Volatile so the polling loop in brushStrokesProcessThread sees the true written by each
     * worker thread.
     */
    public volatile boolean     mThreadDone_1;
    public volatile boolean     mThreadDone_2;
    public volatile boolean     mThreadDone_3;
    EdgeDetection_Sobel         mEdge;
    ColorSpaceHSV               mHSV;
    private float               mBrushRad,mBrushRad2,mBrushRad3,mBrushRad4;
    private float               mMinBrushRadius;
    private int                 mBrushLength,mBrushLengthFront,mBrushLengthBack;
    /**
     * When set, process skips both blurs and reads the gradient pass straight from the input
     * array.
     */
    private boolean             mVideo;


        /**
     * Class constructor.<br>
     *
     * @param inputPixels - input pixel array.
     * @param brush - output bitmap.
     * @param inWidth - input image width.
     * @param inHeight - input image height.
     */
    public FilterAbstractBlueMetal(int[] inputPixels, Bitmap brush, int inWidth, int inHeight) {

        mWidth              = inWidth;
        mHeight             = inHeight;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap= brush;

        // Must run after width, height and bitmap are assigned, because it derives the pixel count
        // and diagonal from them and checks the bitmap.
        constructorSetup();


        mVideo = false;
    }


    /**
     * Class constructor.<br>
     *
     * @param inputPixels - input pixel array.
     * @param brush - output bitmap.
     * @param inWidth - input image width.
     * @param inHeight - input image height.
     * @param isVideo - input Video flag
     */
    public FilterAbstractBlueMetal(int[] inputPixels, Bitmap brush, int inWidth, int inHeight, boolean isVideo) {

        mWidth              = inWidth;
        mHeight             = inHeight;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap= brush;

        constructorSetup();

        mVideo = isVideo;
    }



    /**
     * Class initialization.<br>
     *
     */
    private void constructorSetup() {

        mPixelsCount        = mWidth * mHeight;
        mDiagonal           = (int)Math.sqrt(mWidth*mWidth + mHeight*mHeight);

        // Canvas rejects an immutable bitmap, so an immutable output disables the filter instead
        // of throwing.
        if (mWorkingOutputBitmap.isMutable()) {
            try {
                mOutputCanvas = new Canvas(mWorkingOutputBitmap);
            }
            catch (OutOfMemoryError error) {
                mInitialized = false;
                mOutputCanvas = null;
            }
        }
        else {
            mInitialized = false;
        }

        // An OutOfMemoryError here leaves the array null and the filter disabled rather than
        // crashing.
        try {
            mTemporaryPixels    = new int[mPixelsCount];
        }
        catch (OutOfMemoryError error) {
            mInitialized = false;
            mTemporaryPixels = null;
        }

        try {
            mWorkingOutputPixels    = new int[mPixelsCount];
        }
        catch (OutOfMemoryError error) {
            mInitialized = false;
            mWorkingOutputPixels = null;
        }


        // The stroke painters are built only when every allocation above succeeded, so process
        // never reaches them with null buffers.
        if (mInitialized) {
            mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
            mBrushStrokes1 = new BrushStrokes(mPixelOperationIn,mWorkingOutputBitmap,mWidth,mHeight);
            mBrushStrokes2 = new BrushStrokes(mPixelOperationIn,mWorkingOutputBitmap,mWidth,mHeight);
            mBrushStrokes3 = new BrushStrokes(mPixelOperationIn,mWorkingOutputBitmap,mWidth,mHeight);
        }

    }

    /**
     * Main image processing function.<br>
     *
     */
    @Override
    public void process(FilterParameters filterParameters) {

        int                     i;
        BrushStrokeSteps        brushStrokeSteps = new BrushStrokeSteps();
        BrushStrokeColor        brushStrokeColor = new BrushStrokeColor();
        BrushStrokeDirection    brushStrokeDirection = new BrushStrokeDirection();
        int                     color,r,g,b;
        float                   intensity;
        ColorSpaceHSV           HSV = new ColorSpaceHSV();
        Random                  randomGenerator = new Random();

        if (!mInitialized) {
            return;
        }

        // Still images are blurred into mTemporaryPixels first; video frames skip this and are
        // read directly in the loop below.
        if (!mVideo) new FilterBlur(mWorkingInputPixels,mTemporaryPixels,mWidth,mHeight).processThread(1,2);
        // The shared histogram is built from the unblurred input only when it is not already
        // valid, so an existing one is reused.
        if (!Image.getInstance().getHistogram().isValidRGB())
            Image.getInstance().getHistogram().createRGB(mWorkingInputPixels,mPixelsCount);

        // Intensity below becomes (value - min) * histoScale / 255, that is (value - min) / max;
        // with min 10, max 200 and value 110 it gives 0.5.
        float histoScale    = 255.0f/Image.getInstance().getHistogram().getMaxBWIntensity();
        int color1          = 1562;     // 0x00061A
        int color2          = 926023;   // 0x0E2147
        int color3          = 3092341;  // 0x2F2F75
        int color4          = 5011875;  // 0x4C79A3
        int color5          = 8241361;  // 0x7DC0D1
        int color6          = 16777215; // 0xFFFFFF
        int VariableColor;
        // The first five stops are each hue-shifted by the setting minus a per-stop offset, the
        // offsets stepping by 5; the sixth stop is not shifted.
        VariableColor  = Settings.getInstance().getMetalicHue();
        HSV.setRGB(color1);
        HSV.addHueRGB(VariableColor-212);
        color1 = HSV.getRGBfromHSV();
        HSV.setRGB(color2);
        HSV.addHueRGB(VariableColor-207);
        color2 = HSV.getRGBfromHSV();
        HSV.setRGB(color3);
        HSV.addHueRGB(VariableColor-202);
        color3 = HSV.getRGBfromHSV();
        HSV.setRGB(color4);
        HSV.addHueRGB(VariableColor-197);
        color4 = HSV.getRGBfromHSV();
        HSV.setRGB(color5);
        HSV.addHueRGB(VariableColor-192);
        color5 = HSV.getRGBfromHSV();

        ColorGradient gradient = new ColorGradient(color1, color2, color3, color4,color5, color6,0.16f,0.32f,0.48f,0.64f); // initial color


        for(i = 0 ; i < mPixelsCount ; i++) {              // first filter
            if (mVideo) color = mWorkingInputPixels[i];
             else color = mTemporaryPixels[i];
             r = ColorFilter.getRedComponent(color);
             g = ColorFilter.getGreenComponent(color);
             b = ColorFilter.getBlueComponent(color);
             // Weights sum to 1.0, so the result stays in 0..255; r = g = b = 100 gives 100.
             color = (int) (0.3*r + 0.55*g + 0.15*b);
             // Raises contrast to a range of -10..308; 100 becomes 115. The clamp below then keeps
             // the gradient input within 0..1.
             color = (int)(color * 1.25) - 10;
             intensity = (((float)color - Image.getInstance().getHistogram().getMinBWIntensity())*histoScale)/255.0f;
             intensity = Math.max(Math.min(intensity,1.0f),0.0f);
             color = gradient.process(intensity);
             // Written to both arrays: mTemporaryPixels is what the stroke painters'
             // PixelOperation wraps, and the output copy seeds the bitmap.
             mTemporaryPixels[i]  = color;
             mWorkingOutputPixels[i]  = color;
        }

        // The bitmap gets the gradient image first so the stroke passes paint on top of it.
        mWorkingOutputBitmap.setPixels(mWorkingOutputPixels,0,mWidth,0,0,mWidth,mHeight);
        // For a 2202 diagonal the radius is about 8.31, giving stroke radius 8, step (int)10.8 =
        // 10 and next step 8.
        mBrushRad  = mDiagonal/265.0f;
        brushStrokeSteps.mStrokeMinSteps = 4;
        brushStrokeSteps.mStrokeMaxSteps = 24;
        brushStrokeSteps.mStrokeStep = (int)(mBrushRad * 1.3f* 1.0f);
        // Kept at least 1 because brushStrokesProcessThread divides by it when computing band
        // boundaries.
        brushStrokeSteps.mNextStrokeStep = Math.max(1, (int)(mBrushRad * 1.0f* 1.0f));
        brushStrokeSteps.mRound = false;

        BrushSubStroke mBrushSubStrokeType = new BrushSubStroke(2,54,7,1,196);

        brushStrokeDirection.mDetectionMin = 0;
        brushStrokeDirection.mDetectionMax = 64;
        brushStrokeDirection.mDetectionSteps    = 2;

        brushStrokeColor.mColorTolerance = 55;
        brushStrokeColor.mTransparency = 196;
        brushStrokeColor.mMinIntensity = 162;
        brushStrokeColor.mMaxIntensity = 255;

        brushStrokeSteps.mOccurencePercentage = 90;

        // First pass is split over three threads by rows and blocks until all of them finish.
        brushStrokesProcessThread((int)mBrushRad,brushStrokeSteps,brushStrokeDirection,brushStrokeColor,
                mBrushSubStrokeType,null,null,false);



        // The same step, direction and color objects are mutated and reused, so every later pass
        // inherits any field not reset here, such as mRound and mDetectionSteps.
        brushStrokeColor.mMinIntensity = 0;
        brushStrokeColor.mMaxIntensity = 255;

        mBrushLength = 28;



        // Larger brush for the detail passes: 2202 / 180 is about 12.23, giving step (int)17.1 =
        // 17 and next step (int)23.2 = 23.
        mBrushRad  = mDiagonal/180.0f;


        BrushSubStroke mBrushSubStrokeType1 = new BrushSubStroke(1,86,7,1,96);
        BrushSubStroke mBrushSubStrokeType2 = new BrushSubStroke(1,116,7,1,192);

        brushStrokeSteps.mStrokeStep = (int)(mBrushRad * 1.4f* 1.0f);
        brushStrokeSteps.mStrokeMaxSteps = mBrushLength;
        brushStrokeSteps.mNextStrokeStep = Math.max(1, (int)(mBrushRad * 1.9f* 1.0f));

        brushStrokeSteps.mOccurencePercentage = 60;

        brushStrokeSteps.mStrokeMinSteps = 8;
        brushStrokeSteps.mRound = false;

        brushStrokeDirection.mDetectionSteps    = 2;
        // The direction window is chosen at random on each call: the minimum falls in 35..39 and
        // the window spans 9 more.
        brushStrokeDirection.mDetectionMin      = randomGenerator.nextInt(5) + 35;
        brushStrokeDirection.mDetectionMax      = brushStrokeDirection.mDetectionMin + 9;

        brushStrokeColor.mColorTolerance = 65;
        brushStrokeColor.mTransparency = 32;

        // This and the next two passes run on mBrushStrokes1 alone over the whole image, without
        // threads.
        mBrushStrokes1.brushStrokesProcess((int)mBrushRad, brushStrokeSteps, brushStrokeDirection,
                brushStrokeColor, mBrushSubStrokeType2,
                null, null, null, false);


        brushStrokeSteps.mStrokeMinSteps = 12;
        brushStrokeColor.mMinIntensity = 0;
        brushStrokeColor.mMaxIntensity = 196;
        // Moves the window down by 16; a minimum of 37 becomes 21 with maximum 30.
        brushStrokeDirection.mDetectionMin -= 16;
        brushStrokeDirection.mDetectionMax = brushStrokeDirection.mDetectionMin + 9;

        mBrushStrokes1.brushStrokesProcess((int)mBrushRad, brushStrokeSteps, brushStrokeDirection,
                brushStrokeColor, null,
                mBrushSubStrokeType1, null, null, false);



        brushStrokeColor.mMinIntensity = 128;
        brushStrokeColor.mMaxIntensity = 255;
        brushStrokeColor.mColorTolerance = 50;
        BrushSubStroke mBrushSubStrokeType3 = new BrushSubStroke(1,48,8,1,72);
        // Narrows the window by 2 on each side, so 21..30 becomes 23..28.
        brushStrokeDirection.mDetectionMin += 2;
        brushStrokeDirection.mDetectionMax -=2;
        brushStrokeSteps.mOccurencePercentage = 50;

        mBrushStrokes1.brushStrokesProcess((int)mBrushRad, brushStrokeSteps, brushStrokeDirection,
                brushStrokeColor, null,
                mBrushSubStrokeType3, null, null, false);

        // Reads the painted result back into mTemporaryPixels, which is no longer needed as the
        // stroke source.
        mWorkingOutputBitmap.getPixels(mTemporaryPixels,0,mWidth,0,0,mWidth,mHeight);

        if (mVideo) {
            // Video blends the painted pixels with the input directly, without the final blur.
            FilterBitmapCombination.blend2Bitmaps(mWorkingInputPixels,mTemporaryPixels,mWorkingOutputPixels,mPixelsCount,0.93f);
        }
        else {
            (new FilterBlur(mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight)).processThread(1, 2);
            // Still images blend the blurred strokes with the input, using the output array as
            // both a source and the destination.
            FilterBitmapCombination.blend2Bitmaps(mWorkingInputPixels,mWorkingOutputPixels,mWorkingOutputPixels,mPixelsCount,0.93f);
        }

        // The blended pixels replace the bitmap contents as the final result.
        mWorkingOutputBitmap.setPixels(mWorkingOutputPixels,0,mWidth,0,0,mWidth,mHeight);



    }



    /**
     * Create multiple BrushStrokes set by threads.<br>
     *
     */
    public void brushStrokesProcessThread(final int strokeRadius, final BrushStrokeSteps strokeStep, final BrushStrokeDirection direction,
                                          final BrushStrokeColor color,  final BrushSubStroke lightSubStroke,
                                          final BrushSubStroke darkSubStroke, final BrushStrokeRegion exclRegs, final boolean firstProcess) {

        if (!mInitialized) {
            return;
        }

        // Reset before the threads start so the wait loop below cannot see a true left over from
        // an earlier call.
        mThreadDone_1 = false;
        mThreadDone_2 = false;
        mThreadDone_3 = false;

        // Band boundaries are row counts rounded down to a multiple of mNextStrokeStep so stroke
        // rows line up across bands; with height 1080 and step 23 the bands are 0..345, 345..713
        // and 713..1080. The parameter objects are shared by all three threads, and the caller
        // cannot change them until this method returns.
        Thread Thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                mBrushStrokes1.brushStrokesProcessThr(0, ((mHeight/3)/strokeStep.mNextStrokeStep)*strokeStep.mNextStrokeStep,
                        strokeRadius, strokeStep, direction,
                        color, lightSubStroke, darkSubStroke, exclRegs, null, firstProcess);
                mThreadDone_1 = true;
            }
        });
        Thread1.start();



        Thread Thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                mBrushStrokes2.brushStrokesProcessThr(((mHeight/3)/strokeStep.mNextStrokeStep)*strokeStep.mNextStrokeStep,
                        (((mHeight/3)*2)/strokeStep.mNextStrokeStep)*strokeStep.mNextStrokeStep,
                        strokeRadius, strokeStep, direction,
                        color, lightSubStroke, darkSubStroke, exclRegs, null, firstProcess);
                mThreadDone_2 = true;
            }
        });
        Thread2.start();



        Thread Thread3 = new Thread(new Runnable() {
            @Override
            public void run() {
                // The last band always ends at mHeight, so it takes the rows left over by the
                // rounding.
                mBrushStrokes3.brushStrokesProcessThr((((mHeight/3)*2)/strokeStep.mNextStrokeStep)*strokeStep.mNextStrokeStep,
                        mHeight, strokeRadius, strokeStep, direction,
                        color, lightSubStroke, darkSubStroke, exclRegs, null, firstProcess);
                mThreadDone_3 = true;
            }
        });
        Thread3.start();

        // wait until all three stroke threads are finished
        while ((!mThreadDone_1)||(!mThreadDone_2)||(!mThreadDone_3)) {

        }

    }




}
