/*
 * Brightens or darkens a pixel array through a 256-entry lookup table that scales each channel by
 * 1.25 or 0.8. Depending on mHighlightsShadows, it may blend that result with the original colour,
 * using a weight taken from each pixel's HSV value. process(FilterParameters) rebuilds the table
 * from its argument and splits the pixel range into thirds on three threads. process() and the
 * thread-interface methods reuse the table and settings from the FilterParameters constructor and
 * log an error without running otherwise. Pixels are addressed by flat index, so no width or
 * height is needed.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class FilterBrightness implements FilterProcessInterface, FilterThreadProcessSimpleInterface
{
	/**
	 * Set only by the FilterParameters constructor, which also builds mLookUpTable; process() and
	 * processFilterInThreads require it because brightness reads that table.
	 */
	private boolean commonProcess;

	private int mPixelsCount = 0;

	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;

	private int mHighlightsShadows;

	private boolean mHigh;

	/**
	 * Maps a channel value 0..255 to its scaled value; it stays null until generateLookUpTable
	 * runs.
	 */
	private int[] mLookUpTable;

	public volatile boolean mThreadDone_1 = false;
	public volatile boolean mThreadDone_2 = false;
	public volatile boolean mThreadDone_3 = false;

	public FilterBrightness(int[] workingInputPixels, int[] workingOutputPixels, int pixelCount)
	{
		mPixelsCount = pixelCount;

		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;

		commonProcess = false;
	}

	public FilterBrightness(int[] workingInputPixels, int[] workingOutputPixels, int pixelCount, FilterParameters filterParameters)
	{
		mPixelsCount = pixelCount;

		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;

		mHigh = filterParameters.mBrightnessHigh;

		mHighlightsShadows = filterParameters.mHighlightsShadows;

		commonProcess = true;

		generateLookUpTable();
	}

	@Override
	public void process(FilterParameters filterParameters)
	{
		// Settings and table come from the argument on each call, so this method works with either
		// constructor.
		mHigh = filterParameters.mBrightnessHigh;
		mHighlightsShadows = filterParameters.mHighlightsShadows;

		generateLookUpTable();

		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// 1st THREAD
		Thread thread1 = new Thread(new Runnable()
		{
			public void run()
			{
				// Splits the flat index range into thirds; for example, 10 pixels give 0-2, 3-5
				// and 6-9. The flags are reset first so an earlier run cannot end the wait below
				// early, and that wait returns once all three are set.
				brightness(0, mPixelsCount / 3);
				mThreadDone_1 = true;
			}
		});
		thread1.start();

		// 2nd THREAD
		Thread thread2 = new Thread(new Runnable()
		{
			public void run()
			{
				brightness(mPixelsCount / 3,       mPixelsCount / 3 * 2);
				mThreadDone_2 = true;
			}
		});
		thread2.start();

		// 3rd THREAD
		Thread thread3 = new Thread(new Runnable()
		{
			public void run()
			{
				brightness(mPixelsCount / 3 * 2,      mPixelsCount);
				mThreadDone_3 = true;
			}
		});
		thread3.start();

		while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)){}
	}


	public void process()
	{
		if (!commonProcess)
		{
			Log.e("FilterBrightness", "Common process not enabled!");
			return;
		}

		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// 1st THREAD
		Thread thread1 = new Thread(new Runnable()
		{
			public void run()
			{
				brightness(0, mPixelsCount / 3);
				mThreadDone_1 = true;
			}
		});
		thread1.start();

		// 2nd THREAD
		Thread thread2 = new Thread(new Runnable()
		{
			public void run()
			{
				brightness(mPixelsCount / 3,       mPixelsCount / 3 * 2);
				mThreadDone_2 = true;
			}
		});
		thread2.start();

		// 3rd THREAD
		Thread thread3 = new Thread(new Runnable()
		{
			public void run()
			{
				brightness(mPixelsCount / 3 * 2,      mPixelsCount);
				mThreadDone_3 = true;
			}
		});
		thread3.start();

		while (!(mThreadDone_1 && mThreadDone_2 && mThreadDone_3)){}
	}

	@Override
	public void processFilterInThreadsPreProcess()
	{
		if (!commonProcess)
		{
			Log.e("FilterBrightness", "Common process not enabled!");
			return;
		}
	}

	/**
	 * Lets an outside scheduler process any index range [skipHigh, skipLow) using the table built
	 * at construction.
	 */
	@Override
	public void processFilterInThreads(int skipHigh, int skipLow)
	{
		if (!commonProcess)
		{
			Log.e("FilterBrightness", "Common process not enabled!");
			return;
		}

		brightness(skipHigh, skipLow);
	}

	@Override
	public void processFilterInThreadsPostProcess()
	{
		// no post-process here
		if (!commonProcess)
		{
			Log.e("FilterBrightness", "Common process not enabled!");
			return;
		}
	}

	private void brightness(int skipHigh, int skipLow)
	{
		// Each call builds its own HSV helper, so bands on separate threads do not share it.
		ColorSpaceHSV working = new ColorSpaceHSV();

		for (int i = skipHigh; i < skipLow; i++)
		{
			int rgbInput = mWorkingInputPixels[i];

			int r = 	ColorFilter.getRedComponent(rgbInput);
			int g = 	ColorFilter.getGreenComponent(rgbInput);
			int b = 	ColorFilter.getBlueComponent(rgbInput);

			// Each channel is scaled independently through the same table, while the blend weight
			// below comes from the HSV value of the unscaled colour.
			int rLookUp = mLookUpTable[r];
			int gLookUp = mLookUpTable[g];
			int bLookUp = mLookUpTable[b];

			working.setRGB(r, g, b);
			float value = working.getValue();

			// mix original and adjusted color by a weight derived from the pixel's value
			switch (mHighlightsShadows)
			{
				// Case 1's weight rises from 0 at value 127 to 1 at 255 and goes negative below
				// 127. Case 2 uses value/255, and case 4 uses its complement. Case 5 uses (128 -
				// value)/128, the mirror of case 1. How the weight splits the two colours is up to
				// mix2Colors. Any other code, including 0 and 3, takes the table colour unmixed.
				case 1:
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rLookUp, gLookUp, bLookUp, ((value - 127) / 128f));
					break;
				case 2:
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rLookUp, gLookUp, bLookUp, (value / 255f));
					break;
				case 4:
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rLookUp, gLookUp, bLookUp, ((255 - value) / 255f));
					break;
				case 5:
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(r, g, b, rLookUp, gLookUp, bLookUp, ((255 - value - 127) / 128f));
					break;
				default:
					mWorkingOutputPixels[i] = Color.rgb(rLookUp, gLookUp, bLookUp);
					break;
			}
		}
	}

	private void generateLookUpTable()
	{
		mLookUpTable = new int[256];
		int in = 0;
		int out = 0;

		for (in = 0; in < 256; in++)
		{
			if (mHigh)
			{
				// Scaled results are clamped to 0..255. With mHigh, 200 becomes 250 and anything
				// from 204 up becomes 255; without it, 200 becomes 160.
				out = Math.max(Math.min((int) ((in * 1.25f)), 255), 0);
			}
			else
			{
				out = Math.max(Math.min((int) ((in * 0.80f)), 255), 0);
			}

			mLookUpTable[in] = out;
		}
	}
}
