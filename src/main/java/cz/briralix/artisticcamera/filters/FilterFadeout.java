/*
 * Wraps the fadeout routines of BasicFilters behind the two filter interfaces. Whole-image calls
 * go to fadeoutThread, and range calls from an outside scheduler go to fadeoutCore with the stored
 * intensity.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;

/** Fadeout filter <br>
 * */

public class FilterFadeout implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
	
	volatile public boolean mThreadDone_1;
	volatile public boolean mThreadDone_2;
	volatile public boolean mThreadDone_3;

	private int mWidth;
	private int mHeight;
	
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	
	private EnumIntensity3 mIntensity;
	
	/**
	 * True only for the constructor that takes an intensity; then process(FilterParameters)
	 * ignores its argument, and processFilterInThreads is allowed to run.
	 */
	private boolean mCommonProcess;
	
	/** Constructor for processing with parameters passed to process(). <br>
	 */
	public FilterFadeout(int[] inputPixels, int[] outputPixels, int width, int height) {

		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		
		mCommonProcess = false;
	}
	
	/** Constructor for processing filter in threads <br>
	 * */
	public FilterFadeout(int[] inputPixels, int[] outputPixels, int width, int height, EnumIntensity3 intensity) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		mIntensity = intensity;
		
		mCommonProcess = true;
	}
	
	@Override
	public void process(FilterParameters filterParameters) {
		
		if (!mCommonProcess)
			BasicFilters.fadeoutThread(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, filterParameters.mIntensity3);
	  else
	  	BasicFilters.fadeoutThread(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, mIntensity);
	}
	
	/**
	 * Uses the given intensity in either mode and ignores any stored one.
	 */
	public void process(EnumIntensity3 intensity) {
		BasicFilters.fadeoutThread(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, intensity);
	}
	
	/**
	 * Only logs when no settings were stored; nothing is prepared before fadeoutCore.
	 */
	@Override
	public void processFilterInThreadsPreProcess() {
		if (!mCommonProcess)
			Log.e("FilterFadeout", "Common process not enabled!");
	}

	@Override
	public void processFilterInThreads(int startPoint, int endPoint) {
		
		if (!mCommonProcess) {
			Log.e("FilterFadeout", "Common process not enabled!");
			return;
		}
		
		// The width and height go along with the range bounds, so fadeoutCore receives the image
		// size as well as the slice.
		BasicFilters.fadeoutCore(mWorkingInputPixels, mWorkingOutputPixels, mWidth, mHeight, startPoint, endPoint, mIntensity);		
	}
	
	@Override
	public void processFilterInThreadsPostProcess() {
		if (!mCommonProcess)
			Log.e("FilterFadeout", "Common process not enabled!");
	}
}
