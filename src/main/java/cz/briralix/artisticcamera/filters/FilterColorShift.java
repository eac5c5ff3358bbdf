package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

/**
 *
 * FilterColorShift for Android
 *
 * Color shift filter
 *
 */
public class FilterColorShift implements FilterProcessInterface,
        FilterThreadProcessSimpleInterface {

	private int mPixelsCount;

	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	
	private int mVariant;
	private int mHighlightsShadows;

	private boolean mCommonProcess;
	
	/**
	 * Leaves mCommonProcess false, so the thread-callback methods only log and write no output.
	 */
	public FilterColorShift(int[] mWorkingInputPixels, int[] mWorkingOutputPixels, int mPixelsCount) {
		this.mPixelsCount = mPixelsCount;
		this.mWorkingInputPixels = mWorkingInputPixels;
		this.mWorkingOutputPixels = mWorkingOutputPixels;
		
		mCommonProcess = false;
	}

	public FilterColorShift(int[] mWorkingInputPixels, int[] mWorkingOutputPixels, int mPixelsCount, FilterParameters filterParameters) {
		this.mPixelsCount = mPixelsCount;
		this.mWorkingInputPixels = mWorkingInputPixels;
		this.mWorkingOutputPixels = mWorkingOutputPixels;
		
		mVariant = filterParameters.mVariant;
		mHighlightsShadows = filterParameters.mHighlightsShadows;
		
		mCommonProcess = true;
	}
	
	/**
	 * Process color shift in 3 threads
	 * 
	 * @param filterParameters 
	 * 		Source of variant and highlights&shadows when common process is not enabled
	 */
	@Override
	public void process(FilterParameters filterParameters) {
		if(!mCommonProcess){
			process(filterParameters.mVariant, filterParameters.mHighlightsShadows);
		} else {
			process (mVariant, mHighlightsShadows);
		}
	}
	
	/**
	 * Process color shift in 3 threads
	 * 
	 * @param variant 
	 * 		Variants: identity, 60deg, 120deg, 180deg, 240deg, 300deg
	 * @param highlightsShadows 
	 * 		Highlights&shadows: 0 and 3 identity, 1 highlights, 2 highlights&shadows,
	 * 		4 invert highlights&shadows, 5 shadows
	 */
	public void process(final int variant, final int highlightsShadows) {
		// The flags must be cleared before the threads start. A true value left over from the
		// previous call would end the wait below at once.
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		Thread thread_1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// The image is split into thirds by integer division, and the last range takes the
				// remainder. For 10 pixels the ranges are 0-3, 3-6 and 6-10.
				colorShift(0, mPixelsCount / 3, variant, highlightsShadows);
				mThreadDone_1 = true;
			}
		});

		Thread thread_2 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorShift(mPixelsCount / 3, 2 * (mPixelsCount / 3),
						variant, highlightsShadows);
				mThreadDone_2 = true;
			}
		});

		Thread thread_3 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorShift(2 * (mPixelsCount / 3), mPixelsCount,
						variant, highlightsShadows);
				mThreadDone_3 = true;
			}
		});

		thread_1.start();
		thread_2.start();
		thread_3.start();
		// Spins until every worker has set its volatile flag. Reading a flag as true also makes
		// that worker's output writes visible to this thread.
		while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {

		}
	}

	@Override
	public void processFilterInThreadsPreProcess() {
		if(!mCommonProcess){
			Log.e("FilterColorShift", "Common process not enabled!");
		}
	}
	
	/**
	 * Process color shift - this version is called inside threads
	 * 
	 * @param startPixel
	 * @param endPixel
	 */
	@Override
	public void processFilterInThreads(int startPixel, int endPixel) {
		if(!mCommonProcess){
			Log.e("FilterColorShift", "Common process not enabled!");
			return;
		}
		colorShift(startPixel, endPixel, mVariant, mHighlightsShadows);
	}

	@Override
	public void processFilterInThreadsPostProcess() {
		if(!mCommonProcess){
			Log.e("FilterColorShift", "Common process not enabled!");
		}
	}

	/**
	 * 
	 * @param startPixel
	 * @param endPixel
	 * @param variant
	 * 		Variants: identity, 60deg, 120deg, 180deg, 240deg, 300deg
	 * @param highlightsShadows 
	 * 		Highlights&shadows: 0 and 3 identity, 1 highlights, 2 highlights&shadows,
	 * 		4 invert highlights&shadows, 5 shadows
	 */
	private void colorShift(int startPixel, int endPixel, int variant, int highlightsShadows) {	
		// Each call creates its own HSV helper, so concurrent ranges never share its stored state.
		ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();
		for (int i = startPixel; i < endPixel; i++) {
			int srcRed = ColorFilter.getRedComponent(mWorkingInputPixels[i]);
			int srcGreen = ColorFilter.getGreenComponent(mWorkingInputPixels[i]);
			int srcBlue = ColorFilter.getBlueComponent(mWorkingInputPixels[i]);
			int colorShifted = 0;
			// Any variant outside 1-5 falls through to a zero-degree shift.
			switch (variant) {
			case 0:
			default:
				// Identity
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 0);
				break;
			case 1:
				// 60deg
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 60);
				break;
			case 2:
				// 120deg
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 120);
				break;
			case 3:
				// 180deg
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 180);
				break;
			case 4:
				// 240deg
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 240);
				break;
			case 5:
				// 300deg
				colorShifted = colorSpaceHSV.addHueRGB(srcRed, srcGreen, srcBlue, 300);
				break;
			}
			//Value was stored during color mixing in colorSpaceHSV - next call might modify it
			float valueGreyscale = colorSpaceHSV.getValue();
			//RGB color stored in colorSpaceHSV - next call might modify it
			int mixedRed = colorSpaceHSV.getRed();
			int mixedGreen = colorSpaceHSV.getGreen();
			int mixedBlue = colorSpaceHSV.getBlue();
			// Unknown values fall through to identity and write the shifted color unchanged.
			switch (highlightsShadows) {
			case 0:
			case 3:
			default:
				// Identity
				mWorkingOutputPixels[i] = colorShifted;
				break;
			case 1:
				// Highlights
				mWorkingOutputPixels[i] = ColorFilter.mix2Colors(srcRed, srcGreen, srcBlue, mixedRed, mixedGreen, mixedBlue, (valueGreyscale - 127.0f) / 128.0f);
				break;
			case 2:
				// Highlights + Shadows
				mWorkingOutputPixels[i] = ColorFilter.mix2Colors(srcRed, srcGreen, srcBlue, mixedRed, mixedGreen, mixedBlue, (1.0f * valueGreyscale) / 255.0f);
				break;
			case 4:
				// Invert Highlights + Shadows
				mWorkingOutputPixels[i] = ColorFilter.mix2Colors(srcRed, srcGreen, srcBlue, mixedRed, mixedGreen, mixedBlue, (1.0f * (255.0f - valueGreyscale) / 255.0f));
				break;
			case 5:
				// Shadows
				mWorkingOutputPixels[i] = ColorFilter.mix2Colors(srcRed, srcGreen, srcBlue, mixedRed, mixedGreen, mixedBlue, 1.0f * (((255.0f - valueGreyscale) - 127.0f) / 128.0f));
				break;
			}
		}
	}

	//members for thread control - needs to be volatile
	//each thread sets its member to true at the end
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;

}
