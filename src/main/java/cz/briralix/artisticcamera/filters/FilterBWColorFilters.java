/*
 * Turns each pixel into an opaque grey whose level is a weighted sum of its red, green and blue
 * values, with the weights chosen by a variant number. process(variant) splits the pixel range
 * into thirds, runs them on three threads and spins until all three flags are set. The
 * FilterThreadProcessSimpleInterface methods let a caller run arbitrary ranges instead, but they
 * only work when the params constructor was used.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;

public class FilterBWColorFilters implements FilterProcessInterface, FilterThreadProcessSimpleInterface {


	private int mPixelsCount;
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	private int mVariant;
	private boolean mCommonProcess;

	// Threads
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;

	public FilterBWColorFilters(int[] input, int[] output, int size) {
		mPixelsCount = size;

		mWorkingInputPixels = input;
		mWorkingOutputPixels = output;

		mCommonProcess = false;
	}

	/**
	 * Stores the variant from params and enables the common-process path.
	 */
	public FilterBWColorFilters(int[] input, int[] output, int size, FilterParameters params) {
		mPixelsCount = size;

		mWorkingInputPixels = input;
		mWorkingOutputPixels = output;

		mVariant = params.mColorFilter;

		mCommonProcess = true;
	}

	/**
	 * Uses the variant stored at construction when it exists; otherwise it uses the variant in
	 * params.
	 */
	@Override
	public void process(FilterParameters params) {
		if (!mCommonProcess) {
			process(params.mColorFilter);
		} else {
			process(mVariant);
		}
	}

	public void process(final int variant) {

		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		new Thread(new Runnable() {
			public void run() {
				bwColorFilters(0, mPixelsCount/3, variant);
				mThreadDone_1 = true;
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				bwColorFilters(mPixelsCount/3, (mPixelsCount/3)*2, variant);
				mThreadDone_2 = true;
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				// Integer division leaves the remainder in this last range; with 10 pixels the
				// ranges are 0-3, 3-6 and 6-10.
				bwColorFilters((mPixelsCount/3)*2, mPixelsCount, variant);
				mThreadDone_3 = true;
			}
		}).start();

		// Busy-waits on the volatile flags so the output is complete before returning.
		while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3){}
	}

	@Override
	public void processFilterInThreadsPreProcess() {
		if (!mCommonProcess) {
			Log.e("FilterBWColor", "Common process not enabled!");
			return;
		}
	}

	/**
	 * Converts only the half-open range [from, to) and does not start threads.
	 */
	@Override
	public void processFilterInThreads(int from, int to) {
		if (!mCommonProcess) {
			Log.e("FilterBWColor", "Common process not enabled!");
			return;
		}

		bwColorFilters(from, to, mVariant);
	}

	@Override
	public void processFilterInThreadsPostProcess() {
		if (!mCommonProcess) {
			Log.e("FilterBWColor", "Common process not enabled!");
			return;
		}
	}


	/**
	 * Variant 1 uses red only, 2 averages red and green, 4 uses green only, 5 uses blue only, and
	 * 3 or any other value uses 35% red and 65% green.
	 */
	private void bwColorFilters(int start, int end, int variant) {
		switch(variant) {
		case 1: // R100
			convertToGrayColor(start, end, 1.0f, 0f, 0f);
			break;

		case 2: //R1 G1
			convertToGrayColor(start, end, 0.5f, 0.5f, 0f);
			break;

		case 4: // G
			convertToGrayColor(start, end, 0f, 1.0f, 0f);
			break;

		case 5: // B
			convertToGrayColor(start, end, 0f, 0f, 1.0f);
			break;

		case 3: //R35/G65
		default:
			convertToGrayColor(start, end, 0.35f, 0.65f, 0f);
			break; 
		}
	}

	private void convertToGrayColor(int start, int end, float r, float g, float b) {
		for (int i = start; i < end; i++) {
			int c = mWorkingInputPixels[i];
			int value = (int)((ColorFilter.getRedComponent(c) * r + 
					ColorFilter.getGreenComponent(c) * g + 
					ColorFilter.getBlueComponent(c) * b));

			// Clamping guards against weights that could push the sum outside 0..255. For example,
			// (200, 100, 50) with variant 3 gives 70 + 65 = 135.
			int grey = Math.max(Math.min(value, 255), 0);

			mWorkingOutputPixels[i] = Color.rgb(grey, grey,grey);
		}
	}



}
