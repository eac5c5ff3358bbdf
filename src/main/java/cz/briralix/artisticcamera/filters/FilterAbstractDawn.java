/*
 * Renders an "abstract dawn" look: the input is optionally blurred, turned into grey,
 * contrast-stretched with the shared histogram and mapped through a five-colour gradient. Brush
 * strokes are then drawn over that gradient image. The result is combined with the abstract_dawn
 * drawable and, for still images, blurred. Finally it is blended with a second gradient rendering
 * of the raw input. The constructors only prepare buffers and helpers; all the work happens in
 * process, which does nothing when setup failed.
 */
package cz.briralix.artisticcamera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterAbstractDawn implements FilterProcessInterface {

    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;

    private Bitmap mWorkingOutputBitmap;

    private int mWidth;
    private int mHeight;
    private int mPixelsCount;

    private Canvas mOutputCanvas;

    private BitmapFactory.Options mOptions;
    /**
     * Integer diagonal of the image in pixels; the brush radius is derived from it, so strokes
     * scale with resolution.
     */
    private int mDiagonal;

    private PixelOperation mPixelOperationIn;

    /**
     * Holds the blurred input, then the gradient image that mPixelOperationIn wraps for
     * BrushStrokes, then a blend target and finally the second gradient pass.
     */
    private int[] mTemporaryPixels;
    private int[] mTemporaryPixels_2;

    private BrushStrokes mBrushStrokes;

    private float mBrushRad;
    private int mBrushLength;
    /**
     * Starts true and is cleared by any failed setup step; process returns without touching the
     * output while it is false.
     */
    private boolean mInitialized = true;

    private Context mContex;

    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    private boolean mVideo;
    private boolean mCommonProcess;
    
    private int mAngle;
    
    /**
     * Constructor
     * 
     * @param workingInputPixels
     * @param workingOutputBitmap
     * @param width
     * @param height
     * @param context
     */
    public FilterAbstractDawn(int[] workingInputPixels, Bitmap workingOutputBitmap, int width, int height, Context context) {

        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputBitmap = workingOutputBitmap;
        
        mContex = context;
        
        // Must run after mWidth, mHeight and mWorkingOutputBitmap are assigned, because it reads
        // all three.
        constructorSetup();
        
        mVideo = false;
        // With mCommonProcess false, process(FilterParameters) takes the angle from the parameters
        // passed at call time rather than from construction.
        mCommonProcess = false;

    }
    
    /**
     * Constructor
     * 
     * @param workingInputPixels
     * @param workingOutputBitmap
     * @param width
     * @param height
     * @param parameters
     * @param isVideo
     */
    public FilterAbstractDawn(int[] workingInputPixels, Bitmap workingOutputBitmap, int width, int height, FilterParameters parameters, boolean isVideo) {

        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = workingInputPixels;
        mWorkingOutputBitmap = workingOutputBitmap;
        
        mContex = parameters.mContext;
        
        constructorSetup();
        
        mVideo = isVideo;

        mAngle = parameters.mAngleInt;
        
        // Makes process(FilterParameters) use mAngle, captured here from the constructor's
        // parameters.
        mCommonProcess = true;

    }
    
    /**
     * Sets up basic variables and structures
     */
    private void constructorSetup() {

        mPixelsCount = mWidth * mHeight;

        // no scaling of input image
        mOptions = new BitmapFactory.Options();
        // Keeps the drawable decoded in process at its stored pixel size instead of scaling it for
        // screen density.
        mOptions.inScaled = false;

        // calculate diagonal
        mDiagonal = (int) Math.sqrt(mWidth * mWidth + mHeight * mHeight);

        // A Canvas can only wrap a mutable bitmap; an immutable bitmap or running out of memory
        // leaves the filter uninitialized.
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

        // allocate tmp memory
        try {
            mTemporaryPixels = new int[mPixelsCount];
            mTemporaryPixels_2 = new int[mPixelsCount];
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            mTemporaryPixels = null;
            mTemporaryPixels_2 = null;
        }
        try {
            mWorkingOutputPixels = new int[mPixelsCount];
        } catch (OutOfMemoryError e) {
            mInitialized = false;
            mWorkingOutputPixels = null;
        }

        // The helpers are built only when every allocation succeeded, so process can use them
        // whenever mInitialized is true.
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
            process(parameters.mAngleInt, false);
        } else {
            process(mAngle, false);
        }
        
        
    }
    
    /**
     * Create Abstract dawn effect on input image
     * @param strongEffect - parameter of strength of the effect (strong/normal) 
     */
    public void process(int unused, boolean strongEffect) {

        if (mInitialized) {
            
            BrushStrokeSteps steps = new BrushStrokeSteps();
            BrushStrokeSteps steps2 = new BrushStrokeSteps();
            BrushStrokeColor color = new BrushStrokeColor();
            BrushStrokeDirection direction = new BrushStrokeDirection();
            Random rand = new Random();

            // blur input pixels
            if(!mVideo){
                FilterBlur blurFilter = new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight);
                blurFilter.processThread(1, 2);
            }

            // Load the histogram of the original image
            Histogram histogram = Image.getInstance().getHistogram();
            if (!histogram.isValidRGB()) {
                histogram.createRGB(mWorkingInputPixels, mPixelsCount);
            }
            
            int red = 0;
            int green = 0;
            int blue = 0;
            float tmpGreyVal = 0;
            
            
            float compMaxMin = histogram.getMaxBWIntensity() - histogram.getMinBWIntensity();
            float imageContrastStretchScale;

            // A flat image (max equal to min) would divide by zero, so the stretch scale falls
            // back to 1.
            if (compMaxMin == 0) {
                imageContrastStretchScale = 1; 
            } else {
                imageContrastStretchScale = 255.0f / compMaxMin;
            }
            
            float normalizer = 255.f;
            
            ColorGradient gradient = new ColorGradient(0x000000, 0x23396C, 0x786164, 0xE4E1B7, 0xAFCBD5, 0.45f, 0.76f, 0.9f);

            // In the still-image case this reads and overwrites mTemporaryPixels at the same
            // index, which is safe because each pixel is read before it is replaced.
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
                // The 15% boost, together with the extra 19 subtracted below, shifts this first
                // pass relative to the second gradient pass further down.
                tmpGreyVal = (int) (tmpGreyVal * 1.15);

                // Maps grey into 0..1 by subtracting the histogram minimum, stretching by the
                // contrast scale and dividing by 255, then clamps to the range the gradient
                // expects.
                float value =  Math.max(Math.min((tmpGreyVal - 19 - histogram.getMinBWIntensity()) * imageContrastStretchScale / normalizer, 1), 0);

                // mTemporaryPixels is the array mPixelOperationIn wraps for BrushStrokes, so this
                // gradient image must be complete before the strokes are drawn.
                mTemporaryPixels[i] = mWorkingOutputPixels[i] = gradient.process(value);

            }
            
            mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
            
            mBrushLength = 5;
            // Example: a diagonal of 2202 gives a radius of 9.175, passed to the brush as 9; the
            // stroke step becomes 11 and the next-stroke step 16.
            mBrushRad = mDiagonal / 240.0f * 1; 
            
            // The detection window starts at a random value from 20 to 55 and is always 10 wide.
            direction.mDetectionMin = 20 + rand.nextInt(36); 
            direction.mDetectionMax = direction.mDetectionMin + 10; 

            steps.mStrokeStep = (int) (mBrushRad * 1.3f * 1);
            steps.mStrokeMaxSteps = mBrushLength;
            steps.mNextStrokeStep = (int) (mBrushRad * 1.8f * 1);
            
            direction.mDetectionSteps = 6;
            color.mColorTolerance = 500;
            color.mTransparency = 255;
            // steps2 now refers to the same object as steps, so setting mRound false here also
            // changes the steps passed to brushStrokesProcess.
            steps2 = steps;
            steps2.mRound = false;
            
            // strokes have lighter edges
            color.mStrokeEdgeColorIntensityDelta = 32;

            // start creating image
            mBrushStrokes.brushStrokesProcess((int)mBrushRad, steps, direction, color, null, null, null, null, false);
         
            // Copies the bitmap after the stroke pass into mTemporaryPixels_2, the first input of
            // the combination below.
            mWorkingOutputBitmap.getPixels(mTemporaryPixels_2, 0, mWidth, 0, 0, mWidth, mHeight);
            
            // blend in the abstract_dawn bitmap, stronger effect uses higher blending degree
            if(mVideo){
                // The drawable is decoded on every call. Called through process(FilterParameters),
                // strongEffect is false, so the blending degree is 8.
                Bitmap watermark1 = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.abstract_dawn, mOptions);
                FilterBitmapCombination bw1 = null; 
                
                if(strongEffect){
                    float blendingDegree = 16.0f;
                    bw1 = new FilterBitmapCombination(mTemporaryPixels_2, mWorkingOutputPixels, mWorkingInputPixels, watermark1, mWidth, mHeight,
                            blendingDegree);
                } else {
                    float blendingDegree = 8.0f;
                    bw1 = new FilterBitmapCombination(mTemporaryPixels_2, mWorkingOutputPixels, mWorkingInputPixels, watermark1, mWidth, mHeight,
                            blendingDegree);
                }
                bw1.process(0, 1.0f, 768, -128);
            } else {
                Bitmap watermark1 = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.abstract_dawn, mOptions);
                FilterBitmapCombination bw1 = null; 
                
                if(strongEffect){
                    float blendingDegree = 16.0f;
                    bw1 = new FilterBitmapCombination(mTemporaryPixels_2, mTemporaryPixels, mWorkingInputPixels, watermark1, mWidth, mHeight,
                            blendingDegree);
                } else {
                    float blendingDegree = 8.0f;
                    bw1 = new FilterBitmapCombination(mTemporaryPixels_2, mTemporaryPixels, mWorkingInputPixels, watermark1, mWidth, mHeight,
                            blendingDegree);
                }
                bw1.process(0, 1.0f, 768, -128);
                
                // blur generated abstract image
                FilterBlur blurFilter = new FilterBlur(mTemporaryPixels, mWorkingOutputPixels, mWidth, mHeight);
                blurFilter.processThread(1, 2);
            }

            int pixel = 0;

            ColorGradient gradient2 = new ColorGradient(0x000000, 0x23396C, 0x786164, 0xE4E1B7, 0xAFCBD5, 0.45f, 0.76f, 0.9f);

            // The second pass uses the unblurred input with no boost or offset. Example: a minimum
            // of 40 and a maximum of 200 give a scale of 255/160. A grey value of 120 then maps to
            // (120-40)*1.59375/255 = 0.5.
            for (int i = 0; i < mPixelsCount; ++i) {

                pixel = mWorkingInputPixels[i];

                red = ColorFilter.getRedComponent(pixel);
                green = ColorFilter.getGreenComponent(pixel);
                blue = ColorFilter.getBlueComponent(pixel);

                tmpGreyVal = (int) (red * 0.3 + green * 0.55 + blue * 0.15);

                float value =  Math.max(Math.min((tmpGreyVal - histogram.getMinBWIntensity()) * imageContrastStretchScale / normalizer, 1), 0);
                
                mTemporaryPixels[i] = gradient2.process(value);

            }
            
            // Blends the second gradient image with the processed result using factor 0.84 and
            // writes the outcome back into mWorkingOutputPixels, which is then pushed to the
            // bitmap.
            FilterBitmapCombination.blend2Bitmaps(mTemporaryPixels, mWorkingOutputPixels, mWorkingOutputPixels, mPixelsCount, 0.84f);
            
            mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        }

    }
}
