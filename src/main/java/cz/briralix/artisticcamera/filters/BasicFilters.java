/*
 * Applies whole-image pixel filters to packed ARGB int arrays stored row by row, where pixel (x,
 * y) sits at index y * width + x. Each method reads the input array and writes the output array.
 * The vignette core reads the image orientation from the Image singleton. The threaded vignette
 * splits the rows into three bands and coordinates through three static volatile flags, the only
 * state the methods share. The erosion filters read pixels and intensities through a
 * PixelOperation built over the input.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.EnumOrientation;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class BasicFilters {

	/**
	 * Done flags for the three fadeoutThread workers, static and so shared by every caller.
	 * Because they are volatile, a worker's pixel writes become visible to the waiting thread once
	 * it reads the flag as true.
	 */
	public static volatile boolean mThreadDone_1 = false;
	public static volatile boolean mThreadDone_2 = false;
	public static volatile boolean mThreadDone_3 = false;
	
	/**
	 * Darkens the image towards its edges. Pixels close to the border of the
	 * untouched inner circle are randomly darkened slightly.
	 * 
	 * @param aInputPixels
	 * @param aOutputPixels
	 * @param aWidth
	 * @param aHeight
	 * @param aIntensity
	 */
	public static void fadeout(final int[] aInputPixels, final int[] aOutputPixels,
			final int aWidth, final int aHeight, final EnumIntensity3 aIntensity)
	{
		fadeoutCore(aInputPixels, aOutputPixels, aWidth, aHeight, 0, aHeight, aIntensity);
	}
	
	public static void fadeoutThread(final int[] aInputPixels, final int[] aOutputPixels,
			final int aWidth, final int aHeight, final EnumIntensity3 aIntensity)
	{
		// Cleared first, so flags still true from an earlier call cannot end the wait at once.
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		
		// First thread
		(new Thread(new Runnable()
        {
            public void run()
            {
            	// Rows are split at aHeight/3 and 2*(aHeight/3). With aHeight 100 the bands are
            	// rows 0–32, 33–65 and 66–99. The last band takes the remainder, and no two bands
            	// write the same output index.
            	fadeoutCore(aInputPixels, aOutputPixels, aWidth, aHeight, 0, aHeight/3, aIntensity);
            	mThreadDone_1 = true;
            }
        })).start();
		
		// Second thread
		(new Thread(new Runnable()
        {
            public void run()
            {
            	fadeoutCore(aInputPixels, aOutputPixels, aWidth, aHeight, aHeight/3, (aHeight/3)*2, aIntensity);
				mThreadDone_2 = true;
            }
        })).start();
		
		// Third thread
		(new Thread(new Runnable()
        {
            public void run()
            {
            	fadeoutCore(aInputPixels, aOutputPixels, aWidth, aHeight, (aHeight/3)*2, aHeight, aIntensity);
				mThreadDone_3 = true;
            }
        })).start();
			
		// Waiting for all threads to finish
		while(!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3))
		{			
		}
	}

	/**
	 * Shades only rows aHeightMin up to but not including aHeightMax. The centre and radii always
	 * come from the full image size, so separately processed bands join into one vignette.
	 */
	public static void fadeoutCore(final int[] aInputPixels, final int[] aOutputPixels,
			final int aWidth, final int aHeight, int aHeightMin, int aHeightMax, final EnumIntensity3 aIntensity)
	{
		// A new Random for each call, so each band and each run gets different noise.
		Random mRandom =  new Random();
		int mX = 0;
		int mXCenter = aWidth / 2;
		int mY = 0;
		int mYCenter = aHeight / 2;
		int mRadius = 0;
		float mDistance = 0.0f;
		float mRelativeIntensity = 0.0f;
		
		int mColor = 0;
		float mRed = 0;
		float mGreen = 0;
		float mBlue = 0;
		
		int mBrightness = 0;
		int mRadiusMaxFactor = 0;
		
		// The untouched inner radius scales with half the width in landscape and with half the
		// height otherwise.
		if(Image.getInstance().getOrientation() == EnumOrientation.LANDSCAPE) {
			mBrightness = mXCenter;
		}
		else {
			mBrightness = mYCenter;
		}
		
		// Example: a 1000 × 600 landscape image at MEDIUM has centre (500, 300) and inner radius
		// 500 * 0.25 = 125. Its outer limit is (int)(583.1 * 1.5) = 874, where 583.1 is the
		// centre-to-corner distance. Values other than LOW and HIGH fall through to MEDIUM, and a
		// null intensity makes the switch throw.
		switch(aIntensity) {
			case LOW:
				mRadius = (int)(mBrightness * 0.40f);
				mRadiusMaxFactor = (int)((float)Math.sqrt(mXCenter * mXCenter + mYCenter * mYCenter) * 1.75f);
			break;
			case HIGH:
				mRadius = (int)(mBrightness * 0.15f);
				mRadiusMaxFactor = (int)((float)Math.sqrt(mXCenter * mXCenter + mYCenter * mYCenter) * 1.25f);
			break;
			default:
			case MEDIUM:
				mRadius = (int)(mBrightness * 0.25f);
				mRadiusMaxFactor = (int)((float)Math.sqrt(mXCenter * mXCenter + mYCenter * mYCenter) * 1.5f);
			break;
		}
		
		mX = 0;
		mY = aHeightMin;
		while(mY < aHeightMax)
		{
			while(mX < aWidth)
			{
				mDistance = (float)Math.sqrt((float)Math.abs(mX - mXCenter) * Math.abs(mX - mXCenter) + 
						(float)Math.abs(mY - mYCenter) * (Math.abs(mY - mYCenter)));

				mColor = aInputPixels[mY * aWidth + mX];
				if(mDistance <= mRadius)
				{
					// In the outer 5% of the inner circle (distances above 118.75 in the example),
					// about one pixel in ten is dimmed to 95%. This roughens the rim of the
					// untouched area.
					if(mDistance > mRadius * 0.95)
					{
						if(mRandom.nextInt(10) == 1)
						{					
							mRed = ColorFilter.getRedComponent(mColor);
							mGreen = ColorFilter.getGreenComponent(mColor);
							mBlue = ColorFilter.getBlueComponent(mColor);
							aOutputPixels[mY * aWidth + mX] = Color.rgb((int)(mRed * 0.95), (int)(mGreen * 0.95), (int)(mBlue * 0.95));
							
						}
						else
						{
							aOutputPixels[mY * aWidth + mX] = mColor;
						}
					}
					else
					{
						aOutputPixels[mY * aWidth + mX] = mColor;						
					}
				}
				else
				{
					if(mDistance < mRadiusMaxFactor)
					{
						// Position between the inner and outer radius, minus up to 0.1 of noise.
						// For the example's corner pixel, (583 - 125) / (874 - 125) ≈ 0.61 minus
						// noise, times 0.8, gives 0.41 to 0.49, so the pixel keeps about half its
						// brightness.
						mRelativeIntensity = ((mDistance - mRadius) / (mRadiusMaxFactor - mRadius)) - mRandom.nextFloat() / 10.0f;
						
						switch(aIntensity) {
							case LOW:
								mRelativeIntensity *= 0.75f;
							break;
							case HIGH:
								mRelativeIntensity *= 0.85f;
							break;
							default:
							case MEDIUM:
								mRelativeIntensity *= 0.8f;
							break;
						}
						// Clamping to 0..1 stops the noise near the inner radius from making the
						// factor negative, which would brighten the pixel.
						mRelativeIntensity = Math.min(Math.max(mRelativeIntensity, 0.0f), 1.0f);
						mRed = ColorFilter.getRedComponent(mColor);
						mGreen = ColorFilter.getGreenComponent(mColor);
						mBlue = ColorFilter.getBlueComponent(mColor);
						
						// Color.rgb gives full alpha, so darkened pixels lose the input alpha,
						// while pixels copied unchanged keep theirs.
						aOutputPixels[mY * aWidth + mX] = Color.rgb((int)(mRed * (1.0f - mRelativeIntensity)),
								(int)(mGreen * (1.0f - mRelativeIntensity)), (int)(mBlue * (1.0f - mRelativeIntensity)));
					}
					else
					{
						aOutputPixels[mY * aWidth + mX] = Color.BLACK; 
					}
				}
				mX++;
			}
			
			mX = 0;
			mY++;
		}
	}
	
	/**
	 * Horizontal mirror or vertical flip
	 * 
	 * @param aInputPixels
	 * @param aOutputPixels
	 * @param aWidth
	 * @param aHeight
	 * @param aMirror
	 */
	public static void mirror(final int[] aInputPixels, final int[] aOutputPixels, int aWidth, int aHeight, boolean aMirror)
	{
		int mX = 0;
		int mY = 0;		
		
		while(mY < aHeight)
		{
			while(mX < aWidth)
			{
				// When true, column x of each row goes to column width - 1 - x (width 4: 0→3,
				// 1→2); when false, row y goes to row height - 1 - y. The output must be a
				// separate array, because working in one array would overwrite pixels before they
				// are read.
				if(aMirror)
				{
					// Mirror
					aOutputPixels[aWidth - 1 - mX + mY * aWidth] = aInputPixels[mX + mY * aWidth];
				}
				else
				{
					aOutputPixels[mX + (aHeight -1 - mY) * aWidth] = aInputPixels[mX + mY * aWidth];
				}
				mX++;
			}
			mX = 0;
			mY++;
		}
	}
	
	/**
	 * Each pixel is compared with its neighbours and the darkest pixel of them
	 * is transferred for output
	 * 
	 * @param aInputPixels
	 * @param aOutputPixels
	 * @param aWidth
	 * @param aHeight
	 * @param aIntensity
	 */
	public static void erode(final int[] aInputPixels, final int[] aOutputPixels, int aWidth, int aHeight, EnumIntensity3 aIntensity)
	{
		final PixelOperation mPixelOperation = new PixelOperation(aInputPixels, aWidth, aHeight);
		int mSafePixel = 0;
		int mMinIntensity = 255;
		int mIntesity = 0;
		int mMinIndex = 0;
		int mX = 0;
		int mY = 0;
		int mAxis1Center = 0;
		int mAxis2Center = 0;
		int mAxisStart = -1;
		int mAxisEnd = 1;
		
		// Window sizes are 3 × 3 for LOW, 5 × 5 for MEDIUM and 7 × 7 for HIGH; any other value
		// keeps the initial -1..1, a 3 × 3 window. Near the borders, out-of-image coordinates are
		// passed to the PixelOperation helpers unchanged.
		switch(aIntensity)
		{
			case LOW:
				mAxisStart = -1;
				mAxisEnd = 1;
			break;
			case MEDIUM:
				mAxisStart = -2;
				mAxisEnd = 2;
			break;
			case HIGH:
				mAxisStart = -3;
				mAxisEnd = 3;
			break;
		}
		
		// Starts at 0 and only ever increments in step with the row-major scan, so it always
		// equals mY * aWidth + mX.
		mMinIndex = mY * aWidth + mX; 
		while(mY < aHeight)
		{
			while(mX < aWidth)
			{
				// Starting from 255 and the centre pixel means the centre pixel is written
				// unchanged when nothing in the window has an intensity below 255.
				mMinIntensity = 255;
				mSafePixel = mPixelOperation.getSafePixel_LinearArray(mX, mY);
				for(int i = mAxisStart; i <=mAxisEnd; i++)
				{
					for(int j = mAxisStart; j <=mAxisEnd; j++)
					{
						mAxis1Center = mX + j;
						mAxis2Center = mY + i;

						mIntesity = mPixelOperation.getSafeIntensity_LinearArray(mAxis1Center, mAxis2Center);
            		
						// The strict comparison keeps the first darkest pixel in scan order,
						// top-left first, when several tie.
						if(mIntesity < mMinIntensity)
						{
							mSafePixel = mPixelOperation.getSafePixel_LinearArray(mAxis1Center, mAxis2Center);
							mMinIntensity = mIntesity;
						}
					}					
				}
				aOutputPixels[mMinIndex++] = mSafePixel;
            	mX++;
			}
			mX = 0;
        	mY++;
		}
	}
	
	/**
	 * Keeps a pixel only if enough of its 8 neighbours are not black; the
	 * required number of neighbours depends on the intensity.
	 * 
	 * @param aInputPixels
	 * @param aOutputPixels
	 * @param aWidth
	 * @param aHeight
	 * @param aIntensity
	 */
	public static void quasiErode(final int[] aInputPixels, final int[] aOutputPixels, int aWidth, int aHeight, EnumIntensity3 aIntensity)
	{
		final PixelOperation mPixelOperation = new PixelOperation(aInputPixels, aWidth, aHeight);
		int mSafePixel = 0;
		int mX = 0;
		int mY = 0;
		int mNeighbours = 0;
		int mNeighbouringEdgePixels = 0;
		
		while(mY < aHeight)
		{
			while(mX < aWidth)
			{
				mNeighbours = 0;
				mNeighbouringEdgePixels = 0;
				for(int i = -1; i <=1; i++)
				{
					for(int j = -1; j <=1; j++)
					{
						// Here i offsets x and j offsets y; skipping the centre leaves at most 8
						// neighbours to count.
						if(i == 0 && j == 0)
							continue;
						
						// Masking off alpha means a neighbour counts when any of its RGB bits is
						// set, that is, when it is not black.
						if((mPixelOperation.getSafePixel_LinearArray(mX+i, mY + j) & 0x00ffffff) != 0)
						{
							mNeighbours++;
							// Only pixels in the top row or the left column collect edge counts,
							// and there every non-black neighbour adds one to both counters.
							if(mY == 0 || mX == 0) {
								mNeighbouringEdgePixels++;							
							}						
						}
					}
				}
				
				// Example: an interior pixel with 3 non-black neighbours passes this test; LOW
				// then keeps it (3 > 2), while MEDIUM and HIGH clear it. A top-row or left-column
				// pixel with at least 2 non-black neighbours skips the intensity check and is
				// kept. The pixel's own colour is never tested.
				if(mNeighbours > 2 || mNeighbouringEdgePixels > 0) {
					mSafePixel = mPixelOperation.getSafePixel_LinearArray(mX, mY);
					if(mNeighbouringEdgePixels < 2) {
						switch(aIntensity)
						{
						case LOW:
							if(mNeighbours <= 2)
								mSafePixel = 0;
						break;
						case MEDIUM:
							if(mNeighbours <= 3)
							mSafePixel = 0;
						break;
						case HIGH:
							if(mNeighbours <= 4)
								mSafePixel = 0;
						break;
						// NONE, or any other value, clears every pixel that reaches this switch.
						default:
							mSafePixel = 0;
						break;
						}					
					}
				}
				else {
					// Cleared pixels are written as 0, which is black with zero alpha.
					mSafePixel = 0;
				}
				aOutputPixels[mY * aWidth + mX] = mSafePixel;
            	mX++;
			}
			mX = 0;
        	mY++;
		}
	}
}
