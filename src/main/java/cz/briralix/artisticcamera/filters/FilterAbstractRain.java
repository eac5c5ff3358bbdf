/*
 * Produces a stylised image from an input pixel array. The source is blurred unless the filter is
 * in video mode. Each pixel is mapped by brightness onto a fixed colour gradient, then painted
 * over with brush strokes on the output bitmap. The result is combined with a drawable texture and
 * blended with the original input. The constructors only store sizes and buffers; constructorSetup
 * allocates the working arrays and canvas, and any failure makes process skip all work.
 * mTemporaryPixels is reused at each stage: blurred source, gradient colours, painted strokes and
 * final image.
 */
package cz.briralix.artisticcamera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterAbstractRain implements FilterProcessInterface {

    // Main objects
    private int[] mWorkingInputPixels;
    private int[] mWorkingOutputPixels;
    private Bitmap mWorkingOutputBitmap;
    private BitmapFactory.Options mOptions;
    private int mPixelsCount;
    private int mWidth;
    private int mHeight;
    private int mAngle;
    private int[] mTemporaryPixels;
    private Context mContex;

    private Canvas mOutputCanvas;
    private PixelOperation mPixelOperationIn;
    private BrushStrokes mBrushStrokes;

    private int mDiagonal;

    private int mBrushLength;
    private float mBrushRad;

    /**
     * Starts true and is cleared only in constructorSetup, when the output bitmap is immutable or
     * an allocation throws OutOfMemoryError.
     */
    private boolean mInitialized = true;

    /**
     * True for the parameter constructor, which fixes the angle at construction; false for the
     * context constructor, whose process call takes the angle from each call's parameters instead.
     */
    private boolean mCommonProcess;
    private boolean mVideo;

    EdgeDetection_Sobel mEdge;
    ColorSpaceHSV mHSV;

    public volatile boolean mThreadDone_1;
    public volatile boolean mThreadDone_2;
    public volatile boolean mThreadDone_3;

    /**
     * _isVideo makes process read colours straight from the input, without the blur pass.
     */
    public FilterAbstractRain(int[] _inputBitmap, Bitmap _output, int _width, int _height, FilterParameters _params, boolean _isVideo) {

        mWidth = _width;
        mHeight = _height;
        mWorkingInputPixels = _inputBitmap;
        mWorkingOutputBitmap = _output;
        mContex = _params.mContext;
        mAngle = _params.mAngleInt;
        mVideo = _isVideo;

        constructorSetup();

        mCommonProcess = true;
    }

    public FilterAbstractRain(int[] _inputBitmap, Bitmap _output, int _width, int _height, Context _context) {

        mWidth = _width;
        mHeight = _height;

        mWorkingInputPixels = _inputBitmap;
        mWorkingOutputBitmap = _output;
        mContex = _context;

        mVideo = false;

        constructorSetup();

        mCommonProcess = false;
    }

    /**
     * Needs mWidth, mHeight and mWorkingOutputBitmap set first. For example, 1920x1080 gives
     * mDiagonal (int)sqrt(4852800) = 2202, which later sets the brush size.
     */
    private void constructorSetup() {

        mPixelsCount = mWidth * mHeight;

        mOptions = new BitmapFactory.Options();
        mOptions.inScaled = false;

        mDiagonal = (int)Math.sqrt(mWidth * mWidth + mHeight * mHeight);

        // A Canvas can only wrap a mutable bitmap, so an immutable output disables the filter.
        if (mWorkingOutputBitmap.isMutable()) {
            try {
                mOutputCanvas = new Canvas(mWorkingOutputBitmap);
            } catch (OutOfMemoryError e) {
                mOutputCanvas = null;
                mInitialized = false;
            }
        } else {
            mInitialized = false;
        }

        try {
            mTemporaryPixels = new int[mPixelsCount];
        }catch (OutOfMemoryError e) {
            mTemporaryPixels = null;
            mInitialized = false;
        }

        try {
            mWorkingOutputPixels = new int[mPixelsCount];
        }catch (OutOfMemoryError e) {
            mWorkingOutputPixels = null;
            mInitialized = false;
        }


        // Both helpers share mTemporaryPixels, so the strokes later draw from whatever colours the
        // gradient loop leaves there.
        if (mInitialized) {
            mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
            mBrushStrokes = new BrushStrokes(mPixelOperationIn, mWorkingOutputBitmap,mWidth, mHeight);
        }
    }

    @Override
    public void process(FilterParameters _params) {

        // Chooses between the angle from this call's parameters and the angle stored by the
        // constructor; neither path requests the blurred texture combination.
        if (mCommonProcess == false) {
            process(_params.mAngleInt, false);
        } else {
            process(mAngle, false);
        }

        return;
    }

    public void process(int _rotation, boolean _blur)
    {
        // Only run when all buffers were allocated
        if (mInitialized) {

            int currentColor;
            BrushStrokeSteps brushStrokeSteps = new BrushStrokeSteps();
            BrushStrokeColor brushStrokeColor = new BrushStrokeColor();
            BrushStrokeDirection brushStrokeDirectionParams = new BrushStrokeDirection();

            Random mGenerator = new Random();

            FilterBlur filterBlur;

            // Blur the input into the temporary buffer unless processing video
            if (mVideo == false) {

                // Fills mTemporaryPixels with a blurred copy; in video mode that buffer is left
                // alone until the gradient loop overwrites it.
                filterBlur = new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight);
                filterBlur.processThread(1, 2);
            }

            // The histogram lives on the shared Image singleton and is built from the unblurred
            // input only if it is not already valid.
            if (Image.getInstance().getHistogram().isValidRGB() == false) {
                Image.getInstance().getHistogram().createRGB(mWorkingInputPixels, mPixelsCount);
            }

            float tempFloat;
            float brightnessFactor = 255.0f/Image.getInstance().getHistogram().getMaxBWIntensity();
            ColorGradient colorGradient = new ColorGradient(0x0c231b, 0x042c45, 0x446252, 0x6fa4b5, 0xd2ec99, 0xfdfaf0, 0.15f, 0.45f, 0.65f, .90f);

            for (int i = 0; i < mPixelsCount; i++) {

                //source option for getting the color value
                if (mVideo == true) {
                    currentColor = mWorkingInputPixels[i];
                } else {
                    currentColor = mTemporaryPixels[i];
                }

                // Weighted luminance of the pixel, truncated to a whole number.
                tempFloat =  (int)(ColorFilter.getRedComponent(currentColor)   * 0.30 +
                                   ColorFilter.getGreenComponent(currentColor) * 0.55 +
                                   ColorFilter.getBlueComponent(currentColor)  * 0.15);

                // Example: a luminance of 200 becomes about 229 after the boost and truncation,
                // and 210 after subtracting 19. With a histogram minimum of 20 and maximum of 230,
                // it maps to (210-20)*255/230/255 ≈ 0.83 on the gradient.
                tempFloat = (int)(tempFloat * 1.15);
                tempFloat = (tempFloat - 19);
                tempFloat = (tempFloat - (float)Image.getInstance().getHistogram().getMinBWIntensity())*brightnessFactor;
                tempFloat = tempFloat/255.0f;


                // The boost and offsets can push values outside 0..1, so they are clamped before
                // the gradient lookup.
                tempFloat = Math.min(tempFloat, 1.0f);
                tempFloat = Math.max(tempFloat, 0.0f);

                //ColorGradient
                currentColor = colorGradient.process(tempFloat);

                // The colour goes into both buffers: the temporary one as the stroke colour
                // source, the output one as the stroke background.
                mTemporaryPixels[i] = currentColor;
                mWorkingOutputPixels[i] = currentColor;
            }

            //////////////////////////////////////////////////

            mWorkingOutputBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            int brushSize;

            ///////////////////////// parameters started from scale 1 //////////////////////////////////////////////////////////////////////////////////////

            mBrushLength = 24;
            // mDiagonal/190 is integer division, so 2202 gives a radius of 11. That makes the
            // stroke step (int)14.3 = 14 and the next-stroke step (int)14.85 = 14.
            mBrushRad = mDiagonal/190;

            brushSize = (int)(mBrushRad);

            brushStrokeSteps.mStrokeStep = (int)(1.3f * mBrushRad * 1.0f);
            brushStrokeSteps.mStrokeMaxSteps = mBrushLength;
            brushStrokeSteps.mNextStrokeStep = (int)(mBrushRad * 1.35f * 1.0f);
            brushStrokeSteps.mOccurencePercentage = 65;
            brushStrokeSteps.mRound = false;

            //Stroke direction:
            brushStrokeDirectionParams.mDetectionSteps = 2;
            // Random minimum from 12 to 17, with the maximum always 5 higher.
            brushStrokeDirectionParams.mDetectionMin = 12 + mGenerator.nextInt(6);
            brushStrokeDirectionParams.mDetectionMax = brushStrokeDirectionParams.mDetectionMin + 5;

            brushStrokeColor.mColorTolerance = 250;
            brushStrokeColor.mTransparency = 28;

            // BrushStrokes was built with mWorkingOutputBitmap, so the strokes end up in that
            // bitmap rather than in the pixel arrays.
            mBrushStrokes.brushStrokesProcess(brushSize, brushStrokeSteps, brushStrokeDirectionParams, brushStrokeColor, null, null,  null, null, true);

            //////////////////////////////////////////////////////////

            mWorkingOutputBitmap.getPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            // Decoded on every call; inScaled false keeps the texture at its stored pixel size
            // instead of scaling it to screen density.
            Bitmap mOtherBitmap = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.abstract_rain, mOptions);

            // The two branches differ only in the last constructor argument, 4.0 when blurring and
            // 2.0 otherwise.
            if (_blur) {

                FilterBitmapCombination mThread1 = new FilterBitmapCombination(mTemporaryPixels, mTemporaryPixels, mWorkingInputPixels, mOtherBitmap, mWidth, mHeight, 4.0f);

                mThread1.process(0, 1.0f, 24 * 32, 0);


            } else {

                FilterBitmapCombination mThread1 = new FilterBitmapCombination(mTemporaryPixels, mTemporaryPixels, mWorkingInputPixels, mOtherBitmap, mWidth, mHeight, 2.0f);

                mThread1.process(0, 1.0f, 24 * 32, 0);
            }

            // Blends the original input with the combined result using factor 0.94, writing back
            // into mTemporaryPixels.
            FilterBitmapCombination.blend2Bitmaps(mWorkingInputPixels, mTemporaryPixels, mTemporaryPixels, mPixelsCount, 0.94f);

            // Publishes the final pixels; the output bitmap otherwise still holds the brush stroke
            // stage.
            mWorkingOutputBitmap.setPixels(mTemporaryPixels, 0, mWidth, 0, 0, mWidth, mHeight);

        }

        return;
    }
}
