/*
 * Lightens and darkens a photo by a tiled paper texture, one of five, chosen by a variant number.
 * The constructor decodes all five textures once, scales each to a square whose side comes from
 * the image's shorter side, and keeps their pixels in arrays. process picks the variant, either
 * the one fixed at construction or the one in each call's parameters. processThread then splits
 * the rows into three bands, each handled by its own thread. The bands read the shared input
 * array, write disjoint rows of the shared output array, and set flags that processThread waits on
 * before returning.
 */
package cz.briralix.artisticcamera.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cz.briralix.artisticcamera.R;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;

import java.util.Random;

public class FilterPaper implements FilterProcessInterface{
    private Context mContex;
    private int[] mWorkingInputPixels, mWorkingOutputPixels;
    private int[] mCanvasInputPixels1, mCanvasInputPixels2, mCanvasInputPixels3, mCanvasInputPixels4, mCanvasInputPixels5;
    private int mWidth, mHeight, mPixelsCount, mCanvasSide;
    private BitmapFactory.Options mOptions;
    /**
     * Each worker thread sets its flag when its band is done; they are volatile so the waiting
     * loop in processThread sees the writes.
     */
    public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;
    /**
     * mCommonProcess chooses where process reads the variant. mInitialized starts true and is
     * cleared when texture setup fails, after which no pixels are written.
     */
    private boolean mCommonProcess, mInitialized = true;
    private int mVariant;
    private Bitmap mCanvasTexture;


    /**
     * No variant is stored here, so process takes it from each call's parameters.
     */
    public FilterPaper(int[] inputPixels, int[] outputPixels, int width, int height, Context context) {
        this.mWidth = width;
        this.mHeight = height;
        this.mWorkingInputPixels = inputPixels;
        this.mWorkingOutputPixels = outputPixels;
        this.mContex = context;
        constructorSetup();
        mCommonProcess = false;
    }

	/**
	 * The variant is fixed here, and the variant in the parameters later passed to process is not
	 * used.
	 */
	public FilterPaper(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters parameters)
		{

			this.mWidth = width;
			this.mHeight = height;
			this.mWorkingInputPixels = inputPixels;
			this.mWorkingOutputPixels = outputPixels;
			this.mContex = parameters.mContext;
			this.mVariant = parameters.mVariant;
            constructorSetup();
            mCommonProcess = true;
		}

    private void constructorSetup()
    {
        mPixelsCount = mWidth * mHeight;

        mOptions = new BitmapFactory.Options();
        // With inScaled false, the resource is decoded at its stored pixel size instead of being
        // rescaled for screen density.
        mOptions.inScaled = false;
        // The side is the shorter image side divided by 3.6, rounded down to a multiple of 40; for
        // example, 1080 gives 300, then 7 * 40 = 280.
        mCanvasSide = ((int)(Image.getInstance().getShorterSide()/3.6f)/40) * 40;
        try
		{
            // Five square buffers of side*side ints, one per texture, filled row by row with
            // stride mCanvasSide.
            mCanvasInputPixels1 = new int[mCanvasSide*mCanvasSide];
            mCanvasInputPixels2 = new int[mCanvasSide*mCanvasSide];
            mCanvasInputPixels3 = new int[mCanvasSide*mCanvasSide];
            mCanvasInputPixels4 = new int[mCanvasSide*mCanvasSide];
            mCanvasInputPixels5 = new int[mCanvasSide*mCanvasSide];
			// Each texture is decoded, scaled with filtering to the square side and copied into
			// its buffer. The decoded bitmap is recycled before the next decode, so only one
			// full-size texture is held at a time.
			mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.paper_a_400, mOptions);
            Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true).getPixels(mCanvasInputPixels1 , 0, mCanvasSide, 0, 0, mCanvasSide, mCanvasSide);
			if (mCanvasTexture == null)
				mInitialized = false;
			if (mCanvasTexture != null)
				mCanvasTexture.recycle();

            mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.paper_b_400, mOptions);
            Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true).getPixels(mCanvasInputPixels2, 0, mCanvasSide, 0, 0, mCanvasSide, mCanvasSide);
			if (mCanvasTexture == null)
				mInitialized = false;
			if (mCanvasTexture != null)
				mCanvasTexture.recycle();

            mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.paper_c_400, mOptions);
            Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true).getPixels(mCanvasInputPixels3, 0, mCanvasSide, 0, 0, mCanvasSide, mCanvasSide);
			if (mCanvasTexture == null)
				mInitialized = false;
			if (mCanvasTexture != null)
				mCanvasTexture.recycle();

            mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.paper_d_400, mOptions);
            Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true).getPixels(mCanvasInputPixels4, 0, mCanvasSide, 0, 0, mCanvasSide, mCanvasSide);
			if (mCanvasTexture == null)
				mInitialized = false;
			if (mCanvasTexture != null)
				mCanvasTexture.recycle();

            mCanvasTexture = BitmapFactory.decodeResource(mContex.getResources(), R.drawable.paper_e_400, mOptions);
            Bitmap.createScaledBitmap(mCanvasTexture, mCanvasSide, mCanvasSide, true).getPixels(mCanvasInputPixels5, 0, mCanvasSide, 0, 0, mCanvasSide, mCanvasSide);
			if (mCanvasTexture == null)
				mInitialized = false;
			if (mCanvasTexture != null)
				mCanvasTexture.recycle();
		}
		catch (OutOfMemoryError e)
		{
			// On memory failure every texture buffer is dropped and the filter stays disabled,
			// leaving the output array unchanged.
			mInitialized = false;
            mCanvasInputPixels1 = null;
            mCanvasInputPixels2 = null;
            mCanvasInputPixels3 = null;
            mCanvasInputPixels4 = null;
            mCanvasInputPixels5 = null;
		}
    }

	@Override
	public void process(FilterParameters parameters)
		{
			// preview is always false on this path, so textures are sampled at half rate.
			if (!mCommonProcess)
			{
				if (mInitialized)
					processThread(parameters.mVariant, false);
			}
			else
			{
				if (mInitialized)
					processThread(mVariant, false);
			}
		}

	public void processThread(final int variant, final boolean preview)
		{
			if (mInitialized)
			{
				mThreadDone_1 = false;
				mThreadDone_2 = false;
				mThreadDone_3 = false;

				Thread thread1 = new Thread(new Runnable()
					{
						public void run()
							{
								// Band bounds use integer division, so the last band takes the
								// remainder; a height of 1000 gives rows 0–332, 333–665 and
								// 666–999.
								paper(variant, preview, 0, mHeight / 3);
								mThreadDone_1 = true;
							}
					});
				thread1.start();

				Thread thread2 = new Thread(new Runnable()
					{
						public void run()
							{
								paper(variant, preview, mHeight / 3, (mHeight / 3) * 2);
								mThreadDone_2 = true;
							}
					});
				thread2.start();

				Thread thread3 = new Thread(new Runnable()
					{
						public void run()
							{
								paper(variant, preview, (mHeight / 3) * 2, mHeight);
								mThreadDone_3 = true;
							}
					});
				thread3.start();

				// Spins on the volatile flags and returns only once all three bands are written.
				while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3))
				{
				} //wait for threads finish
			}
		}
    /**
     * Applies the paper texture to the rows from startHeight (inclusive) to endHeight (exclusive).
     *
     * @param preview - if preview, the texture is sampled at each pixel, otherwise at half resolution
     */
    private void paper(int variant, boolean preview, int startHeight, int endHeight)
    {
        // Each band gets its own generator, so the noise pattern differs from run to run.
        Random rN = new Random();
        int color, red, green, blue, index;
        int i, k;

        int canvasPixel, diff, xPosition, yPosition;

        if (mInitialized)
        {

            for (i = startHeight; i < endHeight; i++)
            {
                for (k = 0; k < mWidth; k++)
                {
                    // Row-major index into the width*height input and output arrays.
                    index = k + i * mWidth;

                    color = mWorkingInputPixels[index];

                    red = ColorFilter.getRedComponent(color);
                    green = ColorFilter.getGreenComponent(color);
                    blue = ColorFilter.getBlueComponent(color);

                    if(preview)
                    {
                        // Taking the coordinate modulo the side tiles the texture across the whole
                        // image; halving first makes each texel cover a 2 by 2 block.
                        xPosition = k % mCanvasSide;
                        yPosition = i % mCanvasSide;
                    }
                    else
                    {
                        xPosition = (k/2) % mCanvasSide;
                        yPosition = (i/2) % mCanvasSide;
                    }
                    //canvasBitmap - small bitmap
                    switch(variant)
                    {
                        // Masking with 0xFF keeps the lowest byte of the ARGB int, the blue
                        // channel, as the texture brightness. Each variant centres it on its own
                        // midpoint and divides to soften it; for example, variant 2 with 200 gives
                        // (200 - 160) / 2 = 20.
                        case 2: canvasPixel = mCanvasInputPixels2[xPosition + yPosition * mCanvasSide] & 0xFF; diff =  (int)((canvasPixel -160)/2f); break;
                        case 3: canvasPixel = mCanvasInputPixels3[xPosition + yPosition * mCanvasSide] & 0xFF; diff =  (int)((canvasPixel -180)/1.9f); break;
                        case 4: canvasPixel = mCanvasInputPixels4[xPosition + yPosition * mCanvasSide] & 0xFF; diff =  (int)((canvasPixel -180)/2.1f); break;
                        case 5: canvasPixel = mCanvasInputPixels5[xPosition + yPosition * mCanvasSide] & 0xFF; diff =  (int)((canvasPixel -180)/2.4f); break;
                        // Variant 1 and any value outside 2 to 5 fall through to the first
                        // texture.
                        default: canvasPixel = mCanvasInputPixels1[xPosition + yPosition * mCanvasSide] & 0xFF; diff =  (int)((canvasPixel -170)/1.8f); break;
                    }

                    // Subtracts 0 to 7 at random, so the offset of 20 above ends up between 13 and
                    // 20, darkening the image slightly on average.
                    diff -= rN.nextInt(8);

                    // The same offset goes to every channel, so brightness shifts while the
                    // differences between channels stay the same until clamping.
                    red = red + diff;
                    green = green + diff;
                    blue = blue + diff;

                    // Clamping to 0..255 gives Color.rgb valid components; for example, 250 + 20
                    // becomes 255, and 5 - 20 becomes 0.
                    red = Math.min(red, 255);
                    green = Math.min(green, 255);
                    blue = Math.min(blue, 255);

                    red = Math.max(red, 0);
                    green = Math.max(green, 0);
                    blue = Math.max(blue, 0);

                    // Color.rgb makes the pixel fully opaque, so any alpha in the input pixel is
                    // not carried over.
                    color = Color.rgb(red, green, blue);

                    mWorkingOutputPixels[index] = color;
                }
            }
        }
    }
}
