package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * Renders the input as a halftone of dark dots on warm paper, drawing straight onto the output
 * bitmap through a canvas. The input array is only read.
 */
public class FilterNewspapers implements FilterProcessInterface{

    /**
     * Stays true unless constructorSetup finds an immutable output bitmap or runs out of memory
     * creating the canvas. After that, process() draws nothing.
     */
    private boolean mInitialized = true;
    private int mWidth, mHeight;
    private int[] mWorkingInputPixels;
    Bitmap mWorkingOutputBitmap;
    Canvas mOutputCanvas;
    private int mPixelsCount;
    private Random mRnd;
    private boolean mCommonProcess;
    private int mBrushSize;
    private int mShorterSide;

    /**
     * Constructor without filter parameters
     */
    public FilterNewspapers(int[] inputPixels, Bitmap outputBitmap, int width, int height)
    {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap = outputBitmap;

        constructorSetup();

        mCommonProcess = false;
    }

    /**
     * Constructor with filter parameters
     */
    public FilterNewspapers(int[] inputPixels, Bitmap outputBitmap, int width, int height, FilterParameters params)
    {
        mWidth = width;
        mHeight = height;

        mWorkingInputPixels = inputPixels;
        mWorkingOutputBitmap = outputBitmap;

        constructorSetup();

        mBrushSize = params.mBrushSize;

        mCommonProcess = true;
    }

    /**
     * Set setup common for both constructors.
     */
    private void constructorSetup()
    {
        mPixelsCount = mWidth * mHeight;
        mRnd = new Random();

        // Make sure the output bitmap is mutable
        if (mWorkingOutputBitmap.isMutable() == true)
        {
            try {
                mOutputCanvas = new Canvas(mWorkingOutputBitmap);
            } catch (OutOfMemoryError e) {
                mInitialized = false;
                mOutputCanvas = null;
            }
        }
        else { mInitialized = false; }
    }

    /**
     * Common version of process() method.
     */
    public void process(FilterParameters params)
    {
        // Without construction-time parameters the brush size comes from the call's params.
        // Otherwise the value stored by the constructor wins and the call's params are ignored.
        if (mCommonProcess == false)
        {
            process(params.mBrushSize,false);
        }
        else
        {
            process(mBrushSize,false);
        }
    }

    /**
     * Process filter parameters for desired effect
     */
    public void process(int brushSize, boolean preview)
    {
        if (mInitialized == true)
        {
            int intensity;

            Image image = Image.getInstance();
            Histogram histogram = image.getHistogram();

            if (histogram.isValidRGB() == false)
            {
                histogram.createRGB(mWorkingInputPixels, mPixelsCount);
            }

            float betta;

            // A flat histogram (max == min) would divide by zero, so the stretch falls back to
            // 1.0. Example: min 30, max 200 gives 255/170 = 1.5.
            if ((histogram.getMaxBWIntensity() - histogram.getMinBWIntensity()) == 0) { betta = 1.0f; }
            else { betta = (255.0f / (float) (histogram.getMaxBWIntensity() - histogram.getMinBWIntensity())); }

            // Paint to draw color circles
            Paint paint = new Paint();

            // Create Pixel Operation instance for the input image
            PixelOperation pixelOpIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

            // Find out what is the shorter picture dimension, I'll need it
            if (mWidth < mHeight) { mShorterSide = mWidth; }
            else { mShorterSide = mHeight; }

            // Get dot size. Size depends on picture dimensions and set brush size
            int sizeCorrection=0;
            // If image is really small or the effects preview is calculated
            // set the dot size depending (manually ) on the image size
            int sideSize = preview?mShorterSide*2:mShorterSide;
            // Example: a side of 1000 gives 300, so sizeCorrection is -20 and the default divisor
            // is 105. Sides from 1300 to 1800 get no correction. A 2400 side gives -1100/150 = -7.
            // A preview doubles only sideSize, not the mShorterSide that is divided below.
            int manDotSize = 1300-sideSize;

            if (manDotSize > 0)
            {
                sizeCorrection = manDotSize/15*-1; // -1 since the number must be negative
            }
            // If the image is larger - use it's size to decide the dot size
            else if (sideSize > 1800)
            {
                // Max value = 0, depends on image size
                sizeCorrection = manDotSize/150;
            }

            // sizeCorrection is never positive, it lowers the divisor of the shorter side chosen by the brush size
            int dotSize;
            // Brush 2 gives the smallest dots and brush 4 the largest. Any other value takes the
            // middle divisor.
            switch (brushSize)
            {
                case 2: dotSize = mShorterSide/(sizeCorrection+155); break;
                case 4: dotSize = mShorterSide/(sizeCorrection+100); break;
                default : dotSize = mShorterSide/(sizeCorrection+125); break;
            }

            // Grid spacing is slightly larger than the dot size
            int step = (int) (dotSize * 1.12f);

            // The grid spacing can't be lower than 1
            if (step < 1) { step = 1; }

            // Background color of the resulting image
            int bBack = 225 + mRnd.nextInt(15);
            // The tint keeps red >= green >= blue for a yellowish paper. The maximum is 239 + 7 =
            // 246, so no channel exceeds 255.
            int tint = 4 + mRnd.nextInt(4);
            int rBack = bBack + tint;
            int gBack = bBack + tint/2;
            mOutputCanvas.drawColor(Color.rgb(rBack, gBack, bBack));
            paint.setColor(Color.WHITE);

            // Calculate each circle color (average of a square of input pixels), scale it properly and draw it
            for (int y=0; y < mHeight + step; y+=step)
            {
                // The grid runs one step past each edge so partial cells at the border still get
                // dots. getIntensity reads those out-of-range coordinates through
                // getSafePixel_LinearArray.
                for (int x=0; x < mWidth + step; x+=step)
                {
                    intensity = getIntensity(pixelOpIn, x, y, step);

                    // Scale the intensity value - the level of light on the paper
                    switch (brushSize)
                    {
                        // The mapping is linear with a gain and offset per brush. Example for the
                        // default brush: 100 becomes 150 - 42 = 108.
                        case 2: intensity = (int) ((double) intensity * 1.4) - 28; break;
                        case 4: intensity = (int) ((double) intensity * 1.6) - 56; break;
                        default: intensity = (int) ((double) intensity * 1.5) - 42; break;
                    }

                    // Normalize the value to represent the size of the dot
                    // Size of the dot should depend on the level of dark in the input image
                    // Since papper is white and ink of the printer is black -> black is full dot, world dot for white color
                    // Also scale the normalized value with value of coeficient calculated from histogram
                    int r = 255-(Math.max(Math.min(intensity, 255), 0)); // Makes 0 = white -> size 0;
                    // Subtracting the histogram minimum can go negative. That case is clamped to 0
                    // below.
                    r = (int) ((float) (r-histogram.getMinBWIntensity()) * betta); // Stretch by the histogram range
                    r *= dotSize;
                    // r becomes the dot diameter: a darkness of 146 maps to exactly dotSize.
                    // Example: 255 with dotSize 9 gives 2295/146 = 15.
                    r /= 146;

                    if (r < 0) { r = 0; }

                    // Randomly enlarge some dots on large images
                    if ((preview == false) && (r > 0) && (mShorterSide > 1000))
                    {
                        // On large final renders, about one nonzero dot in six grows by a pixel to
                        // break up the regular grid.
                        if (mRnd.nextInt(6) == 0) { r++; }
                    }

                    // Ink is a near-black grey between 10 and 19, varied per dot.
                    int color = 10+mRnd.nextInt(10);

                    // If the circle size is even, we can draw just one circle
                    if (r%2 != 1)
                    {
                        paint.setColor(Color.rgb(color, color, color));
                        mOutputCanvas.drawCircle(x, y, r/2, paint);
                    }
                    else
                    {
                        // An odd diameter can't be drawn with the integer radius r/2. For dots
                        // smaller than the cell, a mid-grey circle one pixel larger is drawn
                        // underneath to soften the missing half pixel.
                        if (r < dotSize)
                        {
                            paint.setColor(Color.rgb(154, 154, 154));
                            mOutputCanvas.drawCircle(x, y, (r/2)+1, paint);
                            paint.setColor(Color.rgb(color, color, color));
                            mOutputCanvas.drawCircle(x, y, r/2, paint);
                        }
                        else
                        {
                            paint.setColor(Color.rgb(color, color, color));
                            mOutputCanvas.drawCircle(x, y, r/2, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the average grey (0..255) of every second pixel in a square of side dotSize centred
     * on (pixX, pixY). It returns 0 if the pixel store isn't a linear array.
     */
    private int getIntensity(PixelOperation pixelOp, int pixX, int pixY, int dotSize)
    {
        int pixelsDone = 0;

        // When dotSize is 1, rel is 0 and the square is empty. The pixelsDone == 0 branch then
        // samples only the centre pixel.
        int rel = dotSize/2;
        int[] p1 = {pixX - rel, pixY - rel};
        int[] p2 = {pixX + rel, pixY + rel};

        int x,y;
        int intensity=0;
        int ambientLight=0;
        int r,g,b;
        int step = 2;

        // Two dim traditional pixel array mustn't be used, menory leak issues
        if (pixelOp.checkLinearArray() == false)
        {
            Log.e("ERR", "Not linear array!");
            return 0;
        }

        for (y = p1[1]; y < p2[1]; y+=step)
        {
            for (x = p1[0]; x < p2[0]; x+=step)
            {
                int pixelData = pixelOp.getSafePixel_LinearArray(x, y);
                // Convert value to grey
                r = ColorFilter.getRedComponent(pixelData);
                g = ColorFilter.getGreenComponent(pixelData);
                b = ColorFilter.getBlueComponent(pixelData);
                // Add result to ambient light group
                ambientLight += (int) (r * (0.30) + g * (0.55) + b * (0.15));
                pixelsDone++;
            }
        }

        if (pixelsDone == 0)
        {
            int pixelData = pixelOp.getSafePixel_LinearArray(pixX, pixY);
            // Convert value to grey
            r = ColorFilter.getRedComponent(pixelData);
            g = ColorFilter.getGreenComponent(pixelData);
            b = ColorFilter.getBlueComponent(pixelData);
            // Add result to ambient light group
            ambientLight += (int) (r * (0.30) + g * (0.55) + b * (0.15));
        }
        else
        {
            ambientLight/=pixelsDone;
        }

        // Results are in 0 ... 255 interval
        ambientLight = Math.max(Math.min(ambientLight, 255), 0);

        intensity = ambientLight;

        return intensity;
    }
}
