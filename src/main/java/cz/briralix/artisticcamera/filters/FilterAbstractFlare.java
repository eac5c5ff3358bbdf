/*
 * Renders an "abstract flare" look. The input is optionally blurred, mapped through a four-colour
 * gradient after contrast stretching with the shared histogram, and drawn over with brush strokes
 * whose size and direction come from the parameters. The stroke result is read back and, for still
 * images, blurred. It is then blended with a second gradient rendering of the raw input.
 * Construction prepares buffers and helpers, and process skips everything when setup failed.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterAbstractFlare implements FilterProcessInterface {

    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    private Bitmap mWorkingOutputBitmap;

    private int mWidth;
    private int mHeight;
    private int mPixelsCount;

    private int mDiagonal;

    private PixelOperation mPixelOperationIn;

    /**
     * Holds the blurred input, then the gradient image that BrushStrokes samples through
     * mPixelOperationIn, then the stroke result and finally the second gradient pass.
     */
    private int[] mTemporaryPixels;

    private BrushStrokes mBrushStrokes;

    private float mMinBrushRadius;
    private float mBrushRad;

    private int mBrushLength;
    /**
     * Cleared by an immutable output bitmap or a failed allocation; process then does nothing.
     */
    private boolean mInitialized = true;
    
    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private boolean mVideo;
    private boolean mCommonProcess;

    private int mAngle;
    private int mBrushSize;
    
    public FilterAbstractFlare(int[] workingInputPixels, Bitmap workingOutputBitmap, int width, int height) {

        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputBitmap = workingOutputBitmap;

        constructorSetup();
        
        mVideo = false;
        // With mCommonProcess false, process(FilterParameters) reads brush size and flare
        // direction from the parameters given at call time.
        mCommonProcess = false;

    }

    public FilterAbstractFlare(int[] workingInputPixels, Bitmap workingOutputBitmap, int width, int height, FilterParameters parameters, boolean isVideo) {

        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputBitmap = workingOutputBitmap;

        constructorSetup();
        
        mVideo = isVideo;

        mAngle = parameters.mAngleInt;
        mBrushSize = parameters.mBrushSize;
        
        // Makes process(FilterParameters) use mBrushSize and mAngle, captured here at
        // construction.
        mCommonProcess = true;

    }

    /**
     * Sets up basic variables and structures
     */
    private void constructorSetup() {

        mPixelsCount = mWidth * mHeight;
    
        // calculate diagonal
        mDiagonal = (int) Math.sqrt(mWidth * mWidth + mHeight * mHeight);

        // Strokes are written into the output bitmap, so an immutable bitmap marks the filter as
        // unusable.
        if (!mWorkingOutputBitmap.isMutable()) {
            mInitialized = false;
        }
        
        // allocate tmp memory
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

        // The helpers exist only when both allocations succeeded and the bitmap is mutable.
        if (mInitialized) {
            mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
            mBrushStrokes = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap, mWidth, mHeight);
        }

    }

    /*
     * (non-Javadoc)
     * @see cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface#process(cz.briralix.artisticcamera.datatypes.FilterParameters)
     */
    @Override
    public void process(FilterParameters parameters) {

        if (!mCommonProcess){
            process(parameters.mBrushSize, parameters.mFlareDirection);
        } else {
            process(mBrushSize, mAngle);
        }
    }
    
    /**
     * Applies abstract flare effect
     * 
     * @param brushSize
     *            1=small, 2=medium, 3=big, 4=bigger
     * @param angle
     *            minimal stroke direction detection angle
     */
    public void process(int brushSize, int angle) {

        if (mInitialized) {

            BrushStrokeSteps steps2 = new BrushStrokeSteps();
            BrushStrokeColor color = new BrushStrokeColor();
            BrushStrokeDirection direction = new BrushStrokeDirection();
            Random rand = new Random();

            // blur input pixels
            if (!mVideo) {
                FilterBlur blurFilter = new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight);
                blurFilter.processThread(1, 2);
            }

            // Load the histogram of the original image
            Histogram histogram = Image.getInstance().getHistogram();
            // The shared histogram is built from this input only when it does not yet hold valid
            // RGB data.
            if (!histogram.isValidRGB()) {
                histogram.createRGB(mWorkingInputPixels, mPixelsCount);
            }
            
            int red = 0;
            int green = 0;
            int blue = 0;
            float tmpGreyVal = 0;

            float compMaxMin = histogram.getMaxBWIntensity() - histogram.getMinBWIntensity();
            float imageContrastStretchScale;

            // Guards a flat image, where max minus min is 0, against division by zero.
            if (compMaxMin == 0) {
                imageContrastStretchScale = 1; 
            } else {
                imageContrastStretchScale = 255.0f / compMaxMin;
            }

            float normalizer = 255.f;

            ColorGradient gradient = new ColorGradient(0x000000, 0x84000F, 0xFFC412, 0x81B9FF, 0.2f, 0.6f);

            // In the still-image case each pixel is read from mTemporaryPixels before being
            // overwritten at the same index, so the in-place update is safe.
            for (int i = 0; i < mPixelsCount; ++i) {

                int pixel;

                if(mVideo){
                    pixel = mWorkingInputPixels[i];    
                } else {
                    pixel = mTemporaryPixels[i];    
                }

                red = ColorFilter.getRedComponent(pixel);
                green = ColorFilter.getGreenComponent(pixel);
                blue = ColorFilter.getBlueComponent(pixel);

                tmpGreyVal = (int) (red * 0.3 + green * 0.55 + blue * 0.15);

                float value =  Math.max(Math.min((tmpGreyVal - histogram.getMinBWIntensity()) * imageContrastStretchScale / normalizer, 1), 0);
                // This gradient image in mTemporaryPixels is what mPixelOperationIn wraps for
                // BrushStrokes, so it must be filled before brushStrokesProcess runs.
                mTemporaryPixels[i] = mWorkingOutputPixels[i] = gradient.process(value);

            }
            
            mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            // Larger sizes divide the diagonal by smaller numbers. Any value other than 1 to 4
            // falls back to the size-3 divisor of 235.
            switch (brushSize) {
                case 1: // small brush
                    mMinBrushRadius = mDiagonal / 305.0f;
                    break;
                case 2: // medium brush
                    mMinBrushRadius = mDiagonal / 275.0f;
                    break;
                case 3: // big brush
                    mMinBrushRadius = mDiagonal / 235.0f;
                    break;
                case 4: // bigger brush
                    mMinBrushRadius = mDiagonal / 195.0f;
                    break;
                default:
                    mMinBrushRadius = mDiagonal / 235.0f;
                    break;

            }
            
            mBrushLength = 5;
            // Example: a 1920x1080 image has diagonal 2202, and brush size 2 gives about 8.007.
            // The brush gets radius 8, stroke step 11 and next-stroke step 16.
            mBrushRad = mMinBrushRadius * 1; 
            
            // The angle fixes the start of a 12-wide detection window, so angle 30 gives 30 to 42.
            direction.mDetectionMin = 0 + angle;
            direction.mDetectionMax = direction.mDetectionMin + 12; 

            steps2.mStrokeStep = (int) (mBrushRad * 1.4f * 1);
            steps2.mStrokeMaxSteps = mBrushLength;
            steps2.mNextStrokeStep = (int) (mBrushRad * 2.1f * 1);
            direction.mDetectionSteps = 6;
            color.mColorTolerance = 500; 
            color.mTransparency = 255;
            steps2.mRound = false;
            // A negative edge delta gives strokes an edge intensity shifted by -96, the opposite
            // sign of the +32 used by FilterAbstractDawn.
            color.mStrokeEdgeColorIntensityDelta = -96;

            mBrushStrokes.brushStrokesProcess((int) mBrushRad, steps2, direction, color, null, null, null, null, false);

            // Video reads the stroke result straight into mWorkingOutputPixels. Still images read
            // it into mTemporaryPixels and blur it into mWorkingOutputPixels.
            if (mVideo) {

                mWorkingOutputBitmap.getPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            } else {

                mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);
                FilterBlur blurFilter = new FilterBlur(mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight);
                blurFilter.processThread(1, 2);

            }            

            int pixel = 0;

            ColorGradient gradient2 = new ColorGradient(0x000000, 0x84000F, 0xFFC412, 0x81B9FF, 0.2f, 0.6f);

            // The second pass maps the unblurred input through the same gradient with the same
            // stretch. It overwrites mTemporaryPixels, which is no longer needed once the strokes
            // are done.
            for (int i = 0; i < mPixelsCount; ++i) {

                pixel = mWorkingInputPixels[i];

                red = ColorFilter.getRedComponent(pixel);
                green = ColorFilter.getGreenComponent(pixel);
                blue = ColorFilter.getBlueComponent(pixel);

                tmpGreyVal = (int) (red * 0.3 + green * 0.55 + blue * 0.15);

                float value =  Math.max(Math.min((tmpGreyVal - histogram.getMinBWIntensity()) * imageContrastStretchScale / normalizer, 1), 0);
                
                mTemporaryPixels[i] = gradient2.process(value);

            }

            // Blends the second gradient image with the stroke result using factor 0.89. The blend
            // is written back into mWorkingOutputPixels before it goes to the bitmap.
            FilterBitmapCombination.blend2Bitmaps(mTemporaryPixels, mWorkingOutputPixels, mWorkingOutputPixels, mPixelsCount, 0.89f);

            mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        }

    }

}
