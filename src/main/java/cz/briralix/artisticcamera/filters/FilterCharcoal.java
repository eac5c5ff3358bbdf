/*
 * Turns an image into a gray charcoal-style drawing, written into the caller's output pixel array.
 * process runs a fixed sequence of stages. generateBrushes builds 28 textured round brush stamps,
 * and setBrushes derives three brush sizes and spacings from the shorter image side. gray fills
 * the scratch array with a contrast-stretched gray image, and setWhite lays a light paper tone
 * into the output. Three threads then draw crosshatch strokes on a bitmap, and three charcoalBrush
 * passes, each split over two threads, stamp darkening brushes back onto the output. The main
 * thread spins on the volatile done flags after each stage, so the stages run strictly in order.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * Filter produce grey tone output
 */
public class FilterCharcoal implements FilterProcessInterface
{

    //Number of generated brush sizes
    private final int BRUSHES = 28;
    /**
     * With 28 brushes the stamp diameters run from 3 up to 57, all odd, so each stamp has a centre
     * pixel.
     */
    private final int BRUSH_MULTI = 2, BRUSH_ADD = 3; //Brush assessed this: s*2+3
    private final int LAYERS = 5;

    /**
     * Three stroke painters, one per crosshatch thread, all sharing the same PixelOperation and
     * working bitmap.
     */
    private BrushStrokes mBrushStrokes1, mBrushStrokes2, mBrushStrokes3;

    /**
     * Starts true and is cleared only when the scratch allocation fails, which makes process skip
     * all drawing.
     */
    private boolean mInitialized = true;

    private PixelOperation mPixelOperationIn;
    /**
     * mTemporaryPixels is scratch: first the brush smoothing buffer, then the gray image that
     * later stages read. The input and output arrays are the caller's, each of length
     * width*height.
     */
    private int[] mTemporaryPixels = null, mWorkingInputPixels, mWorkingOutputPixels;

    private int mWidth, mHeight, mPixelsCount, mShorterSide;
    /**
     * mVideo skips the blur and raises the crosshatch transparency. mCommonProcess makes
     * process(FilterParameters) use the brush size captured at construction.
     */
    private boolean mVideo, mCommonProcess;
    private Brush[] mBrushes;
    private Bitmap mWorkingBitmap;

    private int mBrushSize;
    /**
     * Set by setBrushes. Sizes are the stamp sizes passed to charcoalBrush, steps are grid spacing
     * in pixels, and StepRandom is the jitter range. The brush 3 size also drives the crosshatch.
     */
    private int mBrush1Size, mBrush2Size, mBrush3Size;
    private int mBrush1Step, mBrush2Step, mBrush3Step;
    private int mBrush1StepRandom, mBrush2StepRandom, mBrush3StepRandom;

    /**
     * @param inputPixels  Working input pixels array length width*height
     * @param outputPixels Working output pixels array length width*height
     * @param width        Image width
     * @param height       Image height
     */
    public FilterCharcoal(int[] inputPixels, int[] outputPixels, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup();

        // Without stored parameters, process(FilterParameters) reads the brush size from each
        // call's parameters.
        mVideo = false;
        mCommonProcess = false;
    }

    /**
     * @param video True for video processing
     */
    public FilterCharcoal(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters filterParameters,
                          boolean video)
    {
        mWidth = width;
        mHeight = height;
        mWorkingInputPixels = inputPixels;
        mWorkingOutputPixels = outputPixels;

        constructorSetup();

        mVideo = video;
        // The brush size is fixed here, and later calls ignore the brush size in their parameters.
        mBrushSize = filterParameters.mBrushSize;
        mCommonProcess = true;
    }

    /**
     * Common constructor parts
     */
    private void constructorSetup()
    {
        mPixelsCount = mWidth * mHeight;
        if (mWidth < mHeight)
        {
            mShorterSide = mWidth;
        } else
        {
            mShorterSide = mHeight;
        }

        try
        {
            // During generateBrushes the scratch array also holds one smoothed brush of up to 57
            // by 57 values. Tiny images therefore still get at least 59*59 entries.
            if (mPixelsCount < 59 * 59)
            {
                mTemporaryPixels = new int[59 * 59];
            } else
            {
                mTemporaryPixels = new int[mPixelsCount];
            }
        } catch (OutOfMemoryError e)
        {
            // With the flag cleared, process skips the drawing stages.
            mInitialized = false;
            mTemporaryPixels = null;
        }

        // The crosshatch strokes draw on this ARGB_8888 bitmap. process fills it from the output
        // array and reads it back afterwards.
        mWorkingBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // Wraps the scratch array, so the strokes sample the gray image that gray() later writes
        // there.
        mPixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
        mBrushStrokes1 = new BrushStrokes(mPixelOperationIn, mWorkingBitmap, mWidth, mHeight);
        mBrushStrokes2 = new BrushStrokes(mPixelOperationIn, mWorkingBitmap, mWidth, mHeight);
        mBrushStrokes3 = new BrushStrokes(mPixelOperationIn, mWorkingBitmap, mWidth, mHeight);
    }

    /**
     * @param filterParameters All filter parameters
     */
    @Override
    public void process(FilterParameters filterParameters)
    {
        // Preview is always false here, so charcoalBrush uses the wider 6-pixel sampling grid.
        if (!mCommonProcess)
        {
            process(filterParameters.mBrushSize, false);
        } else
        {
            process(mBrushSize, false);
        }
    }

    /**
     * @param brushSize Brush size
     * @param preview   True for smaller matrix in brush color detection
     */
    public void process(int brushSize, boolean preview)
    {
        // generateBrushes uses mTemporaryPixels as smoothing scratch, so it must run before gray()
        // overwrites that array with the gray image.
        generateBrushes();
        setBrushes(brushSize);

        if (mInitialized)
        {
            int paperCrosshatchAdd, brush3Size;

            // gray writes gray levels into the scratch array, and setWhite then derives the paper
            // base in the output array from them.
            gray();
            setWhite();

            brush3Size = mBrush3Size;

            mThreadDone_1 = false;
            mThreadDone_2 = false;
            mThreadDone_3 = false;

            int crosshatchStep = 0;
            // Size 1 or 2 lowers the crosshatch sub-stroke value and transparency, and size 4
            // raises them. For example, size 1 gives 26-3=23 and a transparency of 25-2=23, or 93
            // for video.
            switch (brushSize)
            {
                case 1:
                {
                    crosshatchStep = -3;
                    paperCrosshatchAdd = -2;
                    break;
                }
                case 2:
                {
                    crosshatchStep = -2;
                    paperCrosshatchAdd = -1;
                    break;
                }
                case 4:
                {
                    crosshatchStep = 2;
                    paperCrosshatchAdd = 1;
                    break;
                }
                default:
                {
                    crosshatchStep = 0;
                    paperCrosshatchAdd = 0;
                    break;
                }
            }

            //Crosshatch three threads
            //Crosshatch
            final BrushStrokeSteps mBrushStrokeSteps = new BrushStrokeSteps();
            final BrushStrokeColor mBrushStrokeColor = new BrushStrokeColor();
            final BrushStrokeDirection mBrushStrokeDirection = new BrushStrokeDirection();
            final BrushSubStroke mBrushSubStrokeDark = new BrushSubStroke(3, 7, 3, 1, 26 + crosshatchStep);
            final int mBrush3SizeFinal = brush3Size;

            // Example: a brush 3 size of 14 gives a stroke step of (int)16.8=16 and a next-stroke
            // step of (int)25.2=25.
            mBrushStrokeSteps.mStrokeStep = (int) (1.2f * mBrush3SizeFinal);              //Animation line step
            mBrushStrokeSteps.mNextStrokeStep = (int) (1.8f * mBrush3SizeFinal);
            mBrushStrokeSteps.mNextStrokeStepRandomDivider = 2.0f;
            mBrushStrokeSteps.mStrokeMaxSteps = 22;                           //Max line steps animation

            mBrushStrokeDirection.mDetectionSteps = 2;

            mBrushStrokeColor.mColorTolerance = 48;                             //Stroke color tolerance (0-255)

            // Video frames get a transparency 70 higher than still images.
            if (mVideo)
            {
                mBrushStrokeColor.mTransparency = 70 + paperCrosshatchAdd + 25;   //Color transparency
            } else
            {
                mBrushStrokeColor.mTransparency = paperCrosshatchAdd + 25;   //Color transparency
            }

            // Copies the paper tone into the bitmap so the crosshatch is drawn over it. After the
            // threads finish, the result is read back into the output array.
            mWorkingBitmap.setPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            Runnable crosshatch_1 = new Runnable()
            {
                @Override
                public void run()
                {
                    // The band limits are a third and two thirds of the height, rounded down to a
                    // multiple of mNextStrokeStep. For example, height 1080 with step 25 gives 350
                    // and 700, and the last band runs to mHeight.
                    mBrushStrokes1.brushStrokesProcessThr(0, mHeight / 3 / mBrushStrokeSteps.mNextStrokeStep * mBrushStrokeSteps.mNextStrokeStep, mBrush3SizeFinal, mBrushStrokeSteps, mBrushStrokeDirection, mBrushStrokeColor, null, mBrushSubStrokeDark, null, null, false);
                    mThreadDone_1 = true;
                }
            };
            Thread t1 = new Thread(crosshatch_1);
            t1.start();

            Runnable crosshatch_2 = new Runnable()
            {
                @Override
                public void run()
                {
                    mBrushStrokes2.brushStrokesProcessThr(mHeight / 3 / mBrushStrokeSteps.mNextStrokeStep * mBrushStrokeSteps.mNextStrokeStep,
                            mHeight / 3 * 2 / mBrushStrokeSteps.mNextStrokeStep * mBrushStrokeSteps.mNextStrokeStep,
                            mBrush3SizeFinal, mBrushStrokeSteps, mBrushStrokeDirection, mBrushStrokeColor, null, mBrushSubStrokeDark, null, null, false);
                    mThreadDone_2 = true;
                }
            };
            Thread t2 = new Thread(crosshatch_2);
            t2.start();

            Runnable crosshatch_3 = new Runnable()
            {
                @Override
                public void run()
                {
                    mBrushStrokes3.brushStrokesProcessThr(mHeight / 3 * 2 / mBrushStrokeSteps.mNextStrokeStep * mBrushStrokeSteps.mNextStrokeStep,
                            mHeight, mBrush3SizeFinal, mBrushStrokeSteps, mBrushStrokeDirection, mBrushStrokeColor, null, mBrushSubStrokeDark, null, null, false);
                    mThreadDone_3 = true;
                }
            };
            Thread t3 = new Thread(crosshatch_3);
            t3.start();

            // Busy-waits on the volatile flags. The output array is read back from the bitmap only
            // after all three bands have set their flags.
            while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3)
            {

            }

            //Crosshaching
            mWorkingBitmap.getPixels(mWorkingOutputPixels, 0, mWidth, 0, 0, mWidth, mHeight);

            // The same flags serve every stage, so they are reset before each new pair of threads
            // starts.
            mThreadDone_1 = false;
            mThreadDone_2 = false;

            Runnable paper_1 = new Runnable()
            {
                @Override
                public void run()
                {
                    // First paper pass, using the largest brush. The lower-half thread starts half
                    // a step past the midpoint, and charcoalBrush skips one more row.
                    charcoalBrush(0, mHeight / 2, preview, mBrush1Size, mBrush1Step, mBrush1StepRandom, false);
                    mThreadDone_1 = true;
                }
            };
            Thread t4 = new Thread(paper_1);
            t4.start();

            Runnable paper_2 = new Runnable()
            {
                @Override
                public void run()
                {
                    charcoalBrush(mHeight / 2 + mBrush1Step / 2, mHeight, preview, mBrush1Size, mBrush1Step, mBrush1StepRandom, false);
                    mThreadDone_2 = true;
                }
            };
            Thread t5 = new Thread(paper_2);
            t5.start();

            // Each pass must finish before the next, because drawBrush scales the pixel already in
            // the output, so later passes darken on top of earlier ones.
            while (!mThreadDone_1 || !mThreadDone_2)
            {

            }

            mThreadDone_1 = false;
            mThreadDone_2 = false;

            Runnable paper2_1 = new Runnable()
            {
                @Override
                public void run()
                {
                    // The second and third passes split 50 rows above and 50 rows below the
                    // midpoint, so the seam between the two threads moves from pass to pass.
                    charcoalBrush(0, mHeight / 2 - 50, preview, mBrush2Size, mBrush2Step, mBrush2StepRandom, false);
                    mThreadDone_1 = true;
                }
            };
            Thread t6 = new Thread(paper2_1);
            t6.start();

            Runnable paper2_2 = new Runnable()
            {
                @Override
                public void run()
                {
                    charcoalBrush(mHeight / 2 - 50 + mBrush2Step / 2, mHeight, preview, mBrush2Size, mBrush2Step, mBrush2StepRandom, false);
                    mThreadDone_2 = true;
                }
            };
            Thread t7 = new Thread(paper2_2);
            t7.start();

            while (!mThreadDone_1 || !mThreadDone_2)
            {

            }

            mThreadDone_1 = false;
            mThreadDone_2 = false;

            Runnable paper3_1 = new Runnable()
            {
                @Override
                public void run()
                {
                    charcoalBrush(0, mHeight / 2 + 50, preview, mBrush3Size, mBrush3Step, mBrush3StepRandom, false);
                    mThreadDone_1 = true;
                }
            };
            Thread t8 = new Thread(paper3_1);
            t8.start();

            Runnable paper3_2 = new Runnable()
            {
                @Override
                public void run()
                {
                    charcoalBrush(mHeight / 2 + 50 + mBrush3Step / 2, mHeight, preview, mBrush3Size, mBrush3Step, mBrush3StepRandom, false);
                    mThreadDone_2 = true;
                }
            };
            Thread t9 = new Thread(paper3_2);
            t9.start();

            while (!mThreadDone_1 || !mThreadDone_2)
            {

            }
        }
    }

    /**
     * Make white values to highlight brighter color (most dominant color at this picture part)
     */
    private void setWhite()
    {
        int gray;
        for (int i = 0; i < mPixelsCount; i++)
        {
            gray = mTemporaryPixels[i];
            // Only the low byte is read, and it equals the gray level written by gray(). Level 0
            // becomes 150 and level 255 becomes 85+150=235, so the base stays in light tones from
            // 150 to 235.
            gray = (gray & 0x000000ff) / 3;
            gray += 150;
            gray = Math.min(gray, 255);
            mWorkingOutputPixels[i] = Color.rgb(gray, gray, gray);
        }
    }

    /**
     * Convert image to gray scale
     */
    private void gray()
    {
        // Still images are first blurred from the input into the scratch array. Video frames are
        // converted straight from the input.
        if (!mVideo)
        {
            FilterBlur filterBlur = new FilterBlur(mWorkingInputPixels, mTemporaryPixels, mWidth, mHeight);
            filterBlur.processThread(4, 2);
        }

        int gray;
        float r, g, b;
        for (int i = 0; i < mPixelsCount; i++)
        {
            if (mVideo)
            {
                gray = mWorkingInputPixels[i];
            } else
            {
                gray = mTemporaryPixels[i];
            }

            r = ColorFilter.getRedComponent(gray);
            g = ColorFilter.getGreenComponent(gray);
            b = ColorFilter.getBlueComponent(gray);

            gray = (int) ((0.3 * r) + (0.5 * g) + (0.2 * b)); //Weighted gray conversion
            // Multiplying by 1.5 and subtracting 64 stretches the contrast: 128 stays 128, 200
            // becomes 236, and anything at 43 or below becomes 0.
            gray *= 1.5;
            gray = Math.max(gray - 64, 0);
            gray = Math.min(gray, 255);

            // Written back into the same array it was read from; each index is read once before it
            // is overwritten.
            mTemporaryPixels[i] = Color.rgb(gray, gray, gray);
        }
    }

    /**
     * Stamps brushes on a jittered grid over rows heightFrom+1 to heightTo-1. Each stamp darkens
     * the output by a local average of the gray image.
     */
    private void charcoalBrush(int heightFrom, int heightTo, boolean preview, int brushSize, int step, int stepRandom,
                               boolean white)
    {
        int matrixColor, centerColor, count, x1, y1;
        int matrixMax = 3, matrixStep, matrixShiftStart;
        // nextInt needs a positive bound. setBrushes keeps stepRandom at least 1, and
        // brushSizeDiv2 is raised to 1 below for the same reason.
        int stepRandomDiv2 = stepRandom / 2;
        int brushSizeDiv2 = brushSize / 2;

        if (brushSizeDiv2 < 1)
        {
            brushSizeDiv2 = 1;
        }

        Random random = new Random();
        Paint paint = new Paint();
        PixelOperation pixelOperationIn;
        PixelOperation pixelOperationOut = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);

        // Both branches read the gray image in the scratch array.
        if (white)
        {
            pixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
        } else
        {
            pixelOperationIn = new PixelOperation(mTemporaryPixels, mWidth, mHeight);
        }

        // Offsets run from -matrixMax to matrixMax by matrixStep. This gives a 3x3 sample grid
        // spaced 3 pixels apart in preview and 6 pixels apart otherwise.
        if (preview)
        {
            matrixMax = 3;
            matrixStep = 3;
            matrixShiftStart = matrixMax;
        } else
        {
            matrixMax = 6;
            matrixStep = 6;
            matrixShiftStart = matrixMax;
        }

        if (!pixelOperationIn.checkLinearArray())
        {
            Log.e("ERR", "Not linear array!");
            return;
        }

        for (int y = heightFrom + 1; y < heightTo; y += step)
            for (int x = 0; x < mWidth; x += step)
            {
                //x order random in step (reduce max three matrix comparison case same threshold)
                x1 = x + (random.nextInt(stepRandom) - stepRandomDiv2);
                // x and y each shift by a jitter from -stepRandom/2 up to
                // stepRandom-1-stepRandom/2. For example, stepRandom 5 gives -2 to 2.
                y1 = y + (random.nextInt(stepRandom) - stepRandomDiv2);

                // Only the low byte is used, which is the gray level because the scratch image is
                // gray.
                centerColor = pixelOperationIn.getSafePixel_LinearArray(x1, y1) & 0x000000ff;
                matrixColor = centerColor;

                // The centre is counted here and again at offset (0,0) in the grid, so it has
                // double weight in the average.
                count = 1;

                //Average of matrix pixels close to the center color
                for (int i = -matrixShiftStart; i <= matrixMax; i += matrixStep)
                    for (int j = -matrixShiftStart; j <= matrixMax; j += matrixStep)
                    {

                        int col = pixelOperationIn.getSafePixel_LinearArray(x1 + i, y1 + j) & 0x000000ff;

                        // Samples 15 or more levels away from the centre are left out, so the
                        // average does not mix across edges.
                        if (Math.abs(centerColor - col) < 15)
                        {
                            matrixColor += col;
                            count++;
                        }
                    }

                matrixColor /= count;
                matrixColor = Math.max(Math.min(matrixColor, 255), 0);

                // Example: brushSize 12 gives brushSizeDiv2 6, so size is 12 to 17, halved to 6 to
                // 8. That selects stamps of diameter 15 to 19.
                int size = brushSize + random.nextInt(brushSizeDiv2);
                size /= 2;
                if (preview)
                {
                    // With white set, averages above 200 pass 256, which drawBrush treats as a
                    // lightening stamp. The preview and full branches draw the same way.
                    if (white)
                    {
                        if (matrixColor > 200)
                        {
                            drawBrush(pixelOperationOut, x1, y1, size, 256);
                        } else
                        {
                            drawBrush(pixelOperationOut, x1, y1, size, matrixColor);
                        }
                    } else
                    {
                        drawBrush(pixelOperationOut, x1, y1, size, matrixColor);
                    }
                } else
                {
                    if (white)
                    {
                        if (matrixColor > 200)
                        {
                            drawBrush(pixelOperationOut, x1, y1, size, 256);
                        } else
                        {
                            drawBrush(pixelOperationOut, x1, y1, size, matrixColor);
                        }
                    } else
                    {
                        drawBrush(pixelOperationOut, x1, y1, size, matrixColor);
                    }
                }
            }

    }

    /**
     * Lowers the output to 78, 85 or 92 percent for HIGH, default and LOW intensity. This happens
     * wherever the Sobel helper reports an edge in the gray image at threshold 16 with range 4.
     */
    private void charcoalEdge(int heightFrom, int heightTo, EnumIntensity3 paperStrokesIntensity)
    {
        EdgeDetection_Sobel edgeDetection = new EdgeDetection_Sobel(mTemporaryPixels, null, mWidth, mHeight);
        float threshold = 16;
        float thresholdRange = 4;

        for (int y = heightFrom; y < heightTo; y++)
            for (int x = 1; x < mWidth - 1; x++)
            {

                if (edgeDetection.findThresholdColor(x, y, threshold, thresholdRange, 2))
                {

                    float value = 0;
                    switch (paperStrokesIntensity)
                    {
                        case HIGH:
                        {
                            // For example, an output level of 200 becomes 156 at HIGH.
                            value = 0.78f * (mWorkingOutputPixels[mWidth * y + x] & 0x000000ff);
                            break;
                        }
                        case LOW:
                        {
                            value = 0.92f * (mWorkingOutputPixels[mWidth * y + x] & 0x000000ff);
                            break;
                        }
                        default:
                        {
                            value = 0.85f * (mWorkingOutputPixels[mWidth * y + x] & 0x000000ff);
                            break;
                        }
                    }

                    int p = (int) value;

                    mWorkingOutputPixels[mWidth * y + x] = Color.rgb(p, p, p);
                }
            }
    }

    /**
     * Blends the stamp centred on (x,y) into pixelOperation. The stamp value scales how strongly
     * each pixel is pulled toward color.
     */
    private void drawBrush(PixelOperation pixelOperation, int x, int y, int size, int color)
    {
        int half;
        float realColor;

        // Sizes past the last stamp are clamped to the largest brush, which is 57 pixels wide.
        if (size >= BRUSHES)
        {
            Log.e("FilterCharcoal", "[drawBrush] SIZE! " + String.valueOf(size));
            size = BRUSHES - 1;
        }
        // Stamp l is 2l+3 wide, so half is l+1 and the loops cover the whole square.
        half = (mBrushes[size].mSize - 1) / 2;

        if (!pixelOperation.checkLinearArray())
        {
            Log.e("ERR", "Not linear array!");
            return;
        }

        for (int i = -half; i <= half; i++)
            for (int j = -half; j <= half; j++)
            {
                realColor = (mBrushes[size].get(i + half, j + half)) / (float) 255;

                // Stamp values of 25 or less (a ratio up to 0.1) are skipped, which includes the
                // zeroed corners outside the circle.
                if (realColor > 0.1f)
                {

                    int val;

                    // Dividing by 2.857143 caps the darkening at about 35 percent. Color 0 with a
                    // full stamp value turns a pixel of 200 into 130, while color 255 leaves it
                    // unchanged. Repeated stamps compound.
                    val = (int) ((1 - ((255 - color) / (float) 255) * realColor / 2.857143f)
                            * (pixelOperation.getSafePixel_LinearArray(x + i, y + j) & 0x000000ff));
                    // Color 256 instead writes an absolute light tone of 90 plus 150 times the
                    // stamp ratio, capped at 240, where the ratio exceeds 0.25.
                    if (color > 255)
                    {
                        if (realColor > 0.25f)
                        {
                            int p = (int) (realColor * 150) + 90;
                            p = Math.max(Math.min(p, 240), 0);
                            pixelOperation.setSafePixel_LinearArray(x + i, y + j, Color.rgb(p, p, p));
                        }
                    } else
                    {
                        val = Math.max(Math.min(val, 255), 0);
                        pixelOperation.setSafePixel_LinearArray(x + i, y + j, Color.rgb(val, val, val));
                    }
                }
            }
    }

    private void setBrushes(int brushSize)
    {
        float size;

        // Smaller sizes divide the shorter side by a larger number: 84 for size 1, 66 for size 2,
        // 48 by default and 30 for size 4.
        switch (brushSize)
        {
            case 1:
            {
                size = mShorterSide / 84.0f;
                break;
            }
            case 2:
            {
                size = mShorterSide / 66.0f;
                break;
            }
            case 4:
            {
                size = mShorterSide / 30.0f;
                break;
            }
            default:
            {
                size = mShorterSide / 48.0f;
                break;
            }
        }
        // Clamped to 1 so that small images still get usable sizes. The max(...,1) guards below
        // keep the steps and jitter positive.
        if (size < 1)
        {
            size = 1;
        }

        // Example: a shorter side of 1080 with the default size gives size 22.5. Brush 1 is size
        // 27, step 18, jitter 14; brush 2 is size 20, step 14, jitter 9; brush 3 is size 14, step
        // 7, jitter 5.
        mBrush1Size = Math.round(1.2f * size);
        mBrush1Step = Math.round(0.8f * size);
        mBrush1StepRandom = Math.round(0.6f * size);

        mBrush2Size = Math.round(0.9f * size);
        mBrush2Step = Math.round(0.6f * size);
        mBrush2StepRandom = Math.max(Math.round(0.4f * size), 1);

        mBrush3Size = Math.round(0.6f * size);                //Crosshatch
        mBrush3Step = Math.max(Math.round(0.3f * size), 1);
        mBrush3StepRandom = Math.max(Math.round(0.2f * size), 1);
    }

    private void generateBrushes()
    {

        // Rebuilt on every process call with fresh random texture.
        mBrushes = new Brush[BRUSHES];
        Random random = new Random();
        int b, s, stepS, stepE;

        if (mBrushes == null)
        {
            mInitialized = false;
            return;
        }

        for (int l = 0; l < BRUSHES; l++)
        {

            // The diameter s is odd, from 3 to 57, and b is both the centre index and the radius.
            s = l * BRUSH_MULTI + BRUSH_ADD;
            stepS = s - 1;
            stepE = s - 1;
            b = stepE / 2;

            mBrushes[l] = new Brush(s);
            if (mBrushes[l] == null)
            {

                mInitialized = false;
                return;
            }

            // Fills 2x2 cells from index 1 to s-1 with a random level in 25..224, rounded down to
            // a multiple of 16 (16 to 224), plus small fixed offsets. This gives a blocky grain,
            // and row and column 0 stay 0.
            for (int i = 1; i < stepS; i = i + 2)
                for (int j = 1; j < stepE; j = j + 2)
                {
                    int temp = random.nextInt(200) + 25;
                    temp = (temp / 16) * 16;

                    mBrushes[l].set(i, j, temp + 4);
                    mBrushes[l].set(i + 1, j, temp - 6);
                    mBrushes[l].set(i, j + 1, temp + 7);
                    mBrushes[l].set(i + 1, j + 1, temp - 5);
                }

            float dx, dy, d, q;

            //Round brush shape with fading border
            for (int i = 0; i < s; i++)
                for (int j = 0; j < s; j++)
                {

                    dx = Math.abs(j - b);
                    dy = Math.abs(i - b);

                    d = (float) Math.sqrt(dx * dx + dy * dy);

                    // Cells outside radius b are cleared. Inside, the factor 1.2-d/b is 1 within
                    // 0.2b of the centre and falls to 0.2 at the rim; for example, s=5, b=2, d=1
                    // gives 0.7.
                    if (d > b)
                    {
                        mBrushes[l].set(j, i, 0);
                    } else
                    {
                        q = 1.2f - d / b;
                        q = Math.min(q, 1);
                        mBrushes[l].set(j, i, (int) (q * mBrushes[l].get(j, i)));
                    }
                }

            //Smooth brush with 3x3 kernel
            int temp = 0, val = 0;
            // Kernel weights 4, 2 and 1 sum to 16. Neighbours outside the stamp read as 0 through
            // get, which softens the rim further. Results go to the scratch array so each value is
            // computed from unsmoothed neighbours.
            for (int i = 0; i < s; i++)
                for (int j = 0; j < s; j++)
                {
                    temp = mBrushes[l].get(j, i) * 4
                            + mBrushes[l].get(j - 1, i) * 2
                            + mBrushes[l].get(j + 1, i) * 2
                            + mBrushes[l].get(j, i - 1) * 2
                            + mBrushes[l].get(j, i + 1) * 2
                            + mBrushes[l].get(j - 1, i - 1)
                            + mBrushes[l].get(j + 1, i - 1)
                            + mBrushes[l].get(j - 1, i + 1)
                            + mBrushes[l].get(j + 1, i + 1);
                    temp /= 16;

                    val = Math.max(Math.min(temp, 255), 0);
                    mTemporaryPixels[j + i * s] = val;
                }

            // Copies the smoothed values back, using the same i*s+j layout as the write above.
            for (int i = 0; i < s; i++)
                for (int j = 0; j < s; j++)
                {

                    mBrushes[l].set(j, i, mTemporaryPixels[i * s + j]);
                }
        }
    }

    /**
     * Square stamp of intensity values indexed [x][y]. Reads outside the square return 0 and
     * writes there are ignored, which the smoothing kernel relies on at the edges.
     */
    private class Brush
    {
        private int mSize;
        private int[][] mData;

        private Brush(int s)
        {
            mSize = s;
            mData = new int[mSize][mSize];

            for (int i = 0; i < mSize; i++)
                for (int j = 0; j < mSize; j++)
                {
                    mData[j][i] = 0;
                }
        }

        private void set(int x, int y, int value)
        {
            if (x >= 0 && y >= 0 && x < mSize && y < mSize)
            {
                mData[x][y] = value;
            }
        }

        private int get(int x, int y)
        {
            if (x >= 0 && y >= 0 && x < mSize && y < mSize)
            {
                return mData[x][y];
            } else
            {
                return 0;
            }
        }
    }

    /**
     * Completion flags polled by the spin loops in process. They are volatile so the waiting
     * thread sees the writes from worker threads, and each stage resets them before starting its
     * threads.
     */
    public volatile boolean mThreadDone_1 = false, mThreadDone_2 = false, mThreadDone_3 = false;
}
