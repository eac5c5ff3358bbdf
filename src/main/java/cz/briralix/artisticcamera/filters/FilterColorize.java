/*
 * Keeps pixels whose hue falls in any band selected in a colour bitmask and turns the rest to
 * greyscale, blending the two near band edges. Each pixel's weight is the largest weight that
 * ColorSpaceHSV.isInHueRGB returns for the bands set in mColorMask. colorize writes the result
 * into the shared output array for its own index range. The process methods split the pixels into
 * three ranges, run one thread on each, then spin until all three volatile done flags are set.
 * processFilterInThreads instead lets an external driver supply the ranges, but only when the
 * four-argument constructor stored the mask.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

/**
 * 
 * FilterColorize for Android
 * 
 * It keeps the image colors of the selected hues and turns the rest to greyscale.
 * 
 * 
 */
public class FilterColorize implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
	
	/**
	 * Number of pixels read from the input array and written to the output array; both arrays are
	 * held by reference from the caller, and each index is written by exactly one range.
	 */
	private int mPixelsCount;
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	/**
	 * Bitwise OR of CL_ flags; zero selects no band, so every pixel becomes greyscale.
	 */
	private int mColorMask;
	/**
	 * True only when built with FilterParameters; process() and the in-thread methods only log an
	 * error without it.
	 */
	private boolean commonProcess;
	/**
	 * Each flag is a distinct power of two, so flags combine with | and are tested with &; for
	 * example CL_RED | CL_ORANGE is 640.
	 */
	public static final int CL_CYAN = 1;
	public static final int CL_BLUE_PRE = 2;
	public static final int CL_BLUE = 4;
	public static final int CL_BLUE_PO = 8;
	public static final int CL_VIOLET = 16;
	public static final int CL_MAGENTA = 32;
	public static final int CL_RED_PRE = 64;
	public static final int CL_RED = 128;
	public static final int CL_RED_PO = 256;
	public static final int CL_ORANGE = 512;
	public static final int CL_YELLOW = 1024;
	public static final int CL_GREEN_PRE = 2048;
	public static final int CL_GREEN = 4096;
	public static final int CL_GREEN_PO = 8192;
	/**
	 * Sets all fourteen flags, CL_CYAN through CL_GREEN_PO.
	 */
	public static final int CL_ALL = 16383;

	/**
	 * Leaves the mask at zero, so the caller must use process(FilterParameters), which sets the
	 * mask before running.
	 */
	public FilterColorize(int[] mWorkingInputPixels, int[] mWorkingOutputPixels, int mPixelsCount) {
		this.mPixelsCount = mPixelsCount;
		this.mWorkingInputPixels = mWorkingInputPixels;
		this.mWorkingOutputPixels = mWorkingOutputPixels;
		commonProcess = false;
	}

	/**
	 * Copies the mask once; later calls of process() and processFilterInThreads use this stored
	 * value.
	 */
	public FilterColorize(int[] mWorkingInputPixels, int[] mWorkingOutputPixels, int mPixelsCount, FilterParameters filterParameters) {
		this.mPixelsCount = mPixelsCount;
		this.mWorkingInputPixels = mWorkingInputPixels;
		this.mWorkingOutputPixels = mWorkingOutputPixels;
		mColorMask = filterParameters.mColorMask;
		commonProcess = true;
	}
	
	/**
	 * Overwrites the stored mask even when commonProcess is true, so a later process() uses this
	 * newer mask.
	 */
	@Override
	public void process(FilterParameters filterParameters) {
		//Change parameters depending on the filter
		this.mColorMask = filterParameters.mColorMask;
		//Current process
		mThreadDone_1 = false;
		// Flags must be reset before the threads start, or the wait loop could end on values left
		// from the previous run.
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		Thread thread_1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Ranges meet without gaps: with 10 pixels the threads cover 0..3, 3..6 and 6..10,
				// the last range taking the remainder.
				colorize(0, mPixelsCount / 3);
				mThreadDone_1 = true;
			}
		});

		Thread thread_2 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorize(mPixelsCount / 3, 2 * (mPixelsCount / 3));
				mThreadDone_2 = true;
			}
		});

		Thread thread_3 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorize(2 * (mPixelsCount / 3), mPixelsCount);
				mThreadDone_3 = true;
			}
		});

		thread_1.start();
		thread_2.start();
		thread_3.start();
		// Returns only after every thread has set its flag, so the output array is complete when
		// the method returns.
		while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {

		}
	}
	
	/**
	 * Same three-way split as above but with the mask stored by the four-argument constructor;
	 * without it the call only logs and returns.
	 */
	public void process() {
		if(!commonProcess){
			Log.e("FilterColorize", "Common process not enabled!");
			return;
		}
		//Current process
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		Thread thread_1 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorize(0, mPixelsCount / 3);
				mThreadDone_1 = true;
			}
		});

		Thread thread_2 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorize(mPixelsCount / 3, 2 * (mPixelsCount / 3));
				mThreadDone_2 = true;
			}
		});

		Thread thread_3 = new Thread(new Runnable() {
			@Override
			public void run() {
				colorize(2 * (mPixelsCount / 3), mPixelsCount);
				mThreadDone_3 = true;
			}
		});

		thread_1.start();
		thread_2.start();
		thread_3.start();
		while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3) {

		}
	}

	@Override
	public void processFilterInThreadsPreProcess() {
		if(!commonProcess){
			Log.e("FilterColorize", "Common process not enabled!");
		}
	}

	/**
	 * Entry point for an external thread driver, which must choose disjoint start and end indices
	 * so ranges do not overlap in the output array.
	 */
	@Override
	public void processFilterInThreads(int startPixel, int endPixel) {
		if(!commonProcess){
			Log.e("FilterColorize", "Common process not enabled!");
			return;
		}
		colorize(startPixel, endPixel);
	}

	@Override
	public void processFilterInThreadsPostProcess() {
		if(!commonProcess){
			Log.e("FilterColorize", "Common process not enabled!");
		}
	}

	/**
	 * Each call builds its own ColorSpaceHSV, so concurrent ranges do not share its state.
	 */
	private void colorize(int startPixel, int endPixel) {		
		float valueGreyscale;
		float maskWeight;
		float weightGreens;
		ColorSpaceHSV colorSpaceHSV = new ColorSpaceHSV();
		for (int i = startPixel; i < endPixel; i++) {
			int srcRed = ColorFilter.getRedComponent(mWorkingInputPixels[i]);
			int srcGreen = ColorFilter.getGreenComponent(mWorkingInputPixels[i]);
			int srcBlue = ColorFilter.getBlueComponent(mWorkingInputPixels[i]);
			// Reset per pixel; each selected band can only raise it, so the final weight is the
			// maximum over the selected bands.
			maskWeight = 0; 
			//Cyan
			if ((mColorMask & CL_CYAN) == CL_CYAN) {
				//Cyan range is adjusted when green (postbaker) is selected too
				if ((mColorMask & CL_GREEN_PO) == CL_GREEN_PO) {
					// When green postbaker is also selected, the second cyan value moves from 165
					// to 160, matching the end of the green postbaker band at 160, 175.
					weightGreens = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 150, 160, 190, 200);
					if (weightGreens > 0) {
						maskWeight = weightGreens;
					}
				} else {
					weightGreens = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 150, 165, 190, 200);
					if (weightGreens > 0) {
						maskWeight = weightGreens;
					}
				}
			}
			//Blue (prebaker)
			if ((mColorMask & CL_BLUE_PRE) == CL_BLUE_PRE) {
				float maskBluePre = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 180, 190, 215, 225);
				if (maskBluePre > maskWeight) {
					maskWeight = maskBluePre;
				}
			}
			//Blue
			if ((mColorMask & CL_BLUE) == CL_BLUE) {
				float maskBlue = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 205, 215, 240, 250);
				if (maskBlue > maskWeight) {
					maskWeight = maskBlue;
				}
			}
			//Blue (postbaker)
			if ((mColorMask & CL_BLUE_PO) == CL_BLUE_PO) {
				float maskBluePo = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 230, 240, 265, 275);
				if (maskBluePo > maskWeight) {
					maskWeight = maskBluePo;
				}
			}
			//Violet
			if ((mColorMask & CL_VIOLET) == CL_VIOLET) {
				float maskViolet = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 255, 265, 285, 300);
				if (maskViolet > maskWeight) {
					maskWeight = maskViolet;
				}
			}
			//Magenta
			if ((mColorMask & CL_MAGENTA) == CL_MAGENTA) {
				//Take care of the violet-magenta border
				if ((mColorMask & CL_VIOLET) == CL_VIOLET) {
					// With violet selected, the magenta band starts at 286, 286, just after
					// violet's 285, instead of 285, 305.
					float maskMagenta = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 286, 286, 325, 345);
					if (maskMagenta > maskWeight) {
						maskWeight = maskMagenta;
					}
				} else {
					float maskMagenta = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 285, 305, 325, 345);
					if (maskMagenta > maskWeight) {
						maskWeight = maskMagenta;
					}
				}
			}
			//Red (prebaker)
			if ((mColorMask & CL_RED_PRE) == CL_RED_PRE) {
				float maskRedPre = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 315, 325, 345, 355);
				if (maskRedPre > maskWeight) {
					maskWeight = maskRedPre;
				}
			}
			//Red
			if ((mColorMask & CL_RED) == CL_RED) {
				// Red bands pass through 360, for example 335, 345, 5, 15, so the values are
				// wrapped hue angles rather than increasing numbers.
				float maskRed = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 335, 345, 5, 15);
				if (maskRed > maskWeight) {
					maskWeight = maskRed;
				}
			}
			//Red (postbaker)
			if ((mColorMask & CL_RED_PO) == CL_RED_PO) {
				float maskRedPo = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 355, 5, 25, 35);
				if (maskRedPo > maskWeight) {
					maskWeight = maskRedPo;
				}
			}
			//Orange
			if ((mColorMask & CL_ORANGE) == CL_ORANGE) {
				float maskOrange = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 15, 25, 45, 55);
				if (maskOrange > maskWeight) {
					maskWeight = maskOrange;
				}
			}
			//Yellow
			if ((mColorMask & CL_YELLOW) == CL_YELLOW) {
				float maskYellow = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 40, 45, 60, 65);
				if (maskYellow > maskWeight) {
					maskWeight = maskYellow;
				}
			}
			//Green (prebaker)
			if ((mColorMask & CL_GREEN_PRE) == CL_GREEN_PRE) {
				//Take care of the yellow-green border
				if ((mColorMask & CL_YELLOW) == CL_YELLOW) {
					// With yellow selected, green prebaker begins at 46, 56, right after yellow's
					// 40, 45, 60, 65, rather than at 55, 80.
					float maskGreenPre = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 46, 56, 110, 125);
					if (maskGreenPre > maskWeight) {
						maskWeight = maskGreenPre;
					}
				} else {
					float maskGreenPre = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 55, 80, 110, 125);
					if (maskGreenPre > maskWeight) {
						maskWeight = maskGreenPre;
					}
				}
			}
			//Green
			if ((mColorMask & CL_GREEN) == CL_GREEN) {
				float maskGreen = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 95, 110, 135, 150);
				if (maskGreen > maskWeight) {
					maskWeight = maskGreen;
				}
			}
			//Green (postbaker)
			if ((mColorMask & CL_GREEN_PO) == CL_GREEN_PO) {
				float maskGreenPo = colorSpaceHSV.isInHueRGB(srcRed, srcGreen, srcBlue, 120, 135, 160, 175);
				if (maskGreenPo > maskWeight) {
					maskWeight = maskGreenPo;
				}
			}
			// Weights at or below 0.05 give pure grey, and weights at or above 0.95 copy the input
			// pixel unchanged, alpha included; only the middle case blends.
			if (maskWeight <= 0.05f) {	
				//The color is totally out of the color mask - turn it to greyscale
				valueGreyscale = (int)(srcRed * 0.22 + srcGreen * 0.69 +  srcBlue * 0.09);
				// Luma weights 0.22, 0.69 and 0.09 sum to 1 and the result is truncated to an int;
				// for example RGB 200, 100, 50 gives 44 + 69 + 4.5 = 117.5, stored as 117, and the
				// clamp keeps each channel within 0..255.
				int mixedRed = Math.max(Math.min((int)(valueGreyscale), 255),0);
				int mixedGreen = Math.max(Math.min((int)(valueGreyscale), 255),0);
				int mixedBlue = Math.max(Math.min((int)(valueGreyscale), 255),0);
				mWorkingOutputPixels[i] = Color.rgb(mixedRed, mixedGreen, mixedBlue);
			} else if(maskWeight >= 0.95f){
				//The color is far in mask - use original pixel
				mWorkingOutputPixels[i] = mWorkingInputPixels[i];
			} else {
				//Partly in color mask - mix colors together
				valueGreyscale = (int)(srcRed * 0.22 + srcGreen * 0.69 +  srcBlue * 0.09);
				// Each channel becomes grey*(1-w) + w*source; with w = 0.5 and the pixel above,
				// grey 117 becomes 58.5, so red is 58.5 + 100 = 158.5, truncated to 158, green is
				// 108 and blue is 83.
				valueGreyscale *= (1.0f - maskWeight);
				int mixedRed = Math.min((int)(valueGreyscale + maskWeight * srcRed), 255);
				int mixedGreen = Math.min((int)(valueGreyscale + maskWeight * srcGreen), 255);
				int mixedBlue = Math.min((int)(valueGreyscale + maskWeight * srcBlue), 255);
				// Clamping to zero after the upper clamp keeps each channel passed to Color.rgb
				// within 0..255.
				mixedRed = Math.max(mixedRed,0);
				mixedGreen = Math.max(mixedGreen,0);
				mixedBlue = Math.max(mixedBlue,0);
				mWorkingOutputPixels[i] = Color.rgb(mixedRed, mixedGreen, mixedBlue);
			}
		}
	}
	
	//members for thread control - needs to be volatile
	//each thread sets its member to true at the end
	public volatile boolean mThreadDone_1;
	/**
	 * Written by the worker threads and polled by the calling thread; volatile makes each write
	 * visible to the wait loop.
	 */
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;
	
}
