/*
 * Blurs a pixel array by replacing each output pixel with a weighted average of nine input
 * samples: the pixel itself and eight neighbours at a distance of mRadius pixels. The radius and
 * centre weight are either given directly or mapped from an intensity level. The work is then
 * split into three overlapping row bands on three threads, and the caller waits until all three
 * set their completion flags. The input array is only read, through PixelOperation, and the output
 * array is only written.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterBlur implements FilterProcessInterface
{
	private boolean mInitialized = true;

	private int mWidth;
	private int mHeight;

	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;

	private int mPixelsCount = 0;

	private EnumIntensity3 mIntensity;

	private int mRadius;
	private int mCenterStrength;

	/**
	 * True when the object is built with FilterParameters; process then uses the intensity
	 * captured at construction instead of the one passed in.
	 */
	private boolean mCommonProcess = false;

	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;


	public FilterBlur(int[] workingInputPixels, int[] workingOutputPixels, int width, int height)
	{
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = workingInputPixels;

		mWorkingOutputPixels = workingOutputPixels;

		mPixelsCount = mWidth * mHeight;

		mCommonProcess = false; // common filter interface process
	}

	public FilterBlur(int[] workingInputPixels, int[] workingOutputPixels, int width, int height, FilterParameters filterParameters)
	{
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = workingInputPixels;

		mWorkingOutputPixels = workingOutputPixels;

		mPixelsCount = mWidth * mHeight;

		mIntensity = filterParameters.mIntensity3;

		mCommonProcess = true; // common filter interface process
	}

	/**
	 * Always runs the full-radius variant, because fastFilter is passed as false.
	 */
	@Override
	public void process(FilterParameters filterParameters)
	{
		if (!mCommonProcess)
		{
			processThread(filterParameters.mIntensity3, false);
		} else
		{
			processThread(mIntensity, false);
		}
	}

	public void processThread(EnumIntensity3 intensity, boolean fastFilter)
	{
		// LOW gives centre weight 3 with sample spacing 4 (1 when fast). Every other intensity
		// gives centre weight 2 with spacing 6 (2 when fast), a wider and flatter blur.
		if (intensity == EnumIntensity3.LOW)
		{
			mCenterStrength = 3;

			if (fastFilter)
			{
				mRadius = 1;
			} else
			{
				mRadius = 4;
			}
		} else
		{
			mCenterStrength = 2;

			if (fastFilter)
			{
				mRadius = 2;
			} else
			{
				mRadius = 6;
			}
		}

		// Reset before the workers start so stale flags from an earlier run cannot end the wait
		// early.
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// 1st THREAD
		Thread thread1 = new Thread(new Runnable()
		{
			public void run()
			{
				// Band edges overlap by five rows: the first band runs to h/3 + 5 and the third
				// starts at 2h/3 - 5. For example, height 90 gives rows 0-34, 30-59 and 55-89.
				blur(0, 5 + (mHeight / 3));
				mThreadDone_1 = true;
			}
		});
		thread1.start();

		// 2nd THREAD
		Thread thread2 = new Thread(new Runnable()
		{
			public void run()
			{
				blur(mHeight / 3,       mHeight / 3 * 2);
				mThreadDone_2 = true;
			}
		});
		thread2.start();

		// 3rd THREAD
		Thread thread3 = new Thread(new Runnable()
		{
			public void run()
			{
				blur((mHeight / 3 * 2) - 5,      mHeight);
				mThreadDone_3 = true;
			}
		});
		thread3.start();

		while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)){}
	}

	/**
	 * Uses the same banding as the intensity variant, but with a caller-chosen spacing and centre
	 * weight.
	 */
	public void processThread(int radius, int centerStrength)
	{
		mCenterStrength = centerStrength;
		mRadius = radius;

		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// 1st THREAD
		Thread thread1 = new Thread(new Runnable()
		{
			public void run()
			{
				blur(0, 5 + (mHeight / 3));
				mThreadDone_1 = true;
			}
		});
		thread1.start();

		// 2nd THREAD
		Thread thread2 = new Thread(new Runnable()
		{
			public void run()
			{
				blur(mHeight / 3,       mHeight / 3 * 2);
				mThreadDone_2 = true;
			}
		});
		thread2.start();

		// 3rd THREAD
		Thread thread3 = new Thread(new Runnable()
		{
			public void run()
			{
				blur((mHeight / 3 * 2) - 5,      mHeight);
				mThreadDone_3 = true;
			}
		});
		thread3.start();

		while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)){}
	}

	private void blur(int skipHigh, int skipLow)
	{
		long t_start = System.currentTimeMillis();

		// Reads go through this wrapper over the input array; if it rejects the array, this band
		// of the output is left unwritten.
		PixelOperation pixelsIO = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

		if (!pixelsIO.checkLinearArray())
			return;

		// MAIN BLUR LOOP
		for (int i = skipHigh; i < skipLow; i++)
		{
			for (int j = 0; j < mWidth; j++)
			{
				gaussMatrix(pixelsIO, j, i, mRadius, mCenterStrength);
			}
		}

		// Logs the elapsed milliseconds for this band only.
		Log.i("ActivityFilterBlur", "[gauss] Time: " + String.valueOf(System.currentTimeMillis() - t_start));
	}

	// weighted average of a 3x3 grid of samples spaced "line" pixels apart, center weighted by centerForce
	private void gaussMatrix(PixelOperation pixelsIO, int workingPixelW, int workingpixelH, int line, int centerForce)
	{
		if (!pixelsIO.checkLinearArray())
		{
			Log.e("ERR", "Not linear array!");
			return;
		}

		int r_base = 0;
		int g_base = 0;
		int b_base = 0;

		int tempInputRGB;

		int r = 0;
		int g = 0;
		int b = 0;

		int forceIterator = 0;
		int force;

		// i offsets the x coordinate and j the y coordinate, each by -line, 0 or +line. Near the
		// edges these samples fall outside the image and are fetched through
		// getSafePixel_LinearArray.
		for (int i = -1; i <= 1; i++)
		{
			for (int j = -1; j <= 1; j++)
			{
				if (j == 0 && i == 0)
				{
					force = centerForce;
				}
				else
				{
					force = 1;
				}

				tempInputRGB = pixelsIO.getSafePixel_LinearArray(workingPixelW + i * line, workingpixelH + j * line);

				r_base += ((0x00FF0000 & tempInputRGB) >> 16) *  force;
				g_base += ((0x0000FF00 & tempInputRGB) >> 8) *  force;
				b_base += (0x000000FF & tempInputRGB) *  force;

				// The total weight is 8 + centerForce; for example, centre weight 3 gives 11, so
				// the centre contributes 3/11 of the result.
				forceIterator += force;
			}
		}

		// Division happens only when the total weight exceeds 1; otherwise the summed channels are
		// used as they are.
		if (forceIterator > 1)
		{
			r = r_base / forceIterator;
			g = g_base / forceIterator;
			b = b_base / forceIterator;
		}
		else
		{
			r = r_base;
			g = g_base;
			b = b_base;
		}

		// Writes only this pixel's position in the output array, indexed in row-major order.
		mWorkingOutputPixels[mWidth * workingpixelH + workingPixelW] = Color.rgb(r, g, b);
	}

}
