/*
 * Recolors each pixel from a four-color gradient chosen by its stretched gray intensity, then may
 * blend that tint back with the original pixel according to a mode number. setupGradient builds
 * the gradient from fixed base colors shifted in hue, and duoChrome samples it for every pixel in
 * a half-open index range, using the histogram's BW intensity range. processThread either runs
 * duoChrome itself over three threads, or an outside scheduler calls
 * processFilterInThreadsPreProcess once and then processFilterInThreads for each range.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

/** Duo chrome filter: tints the image with a hue shifted color gradient <br>
 * */

public class FilterDuoChrome implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
	
	/**
	 * Each worker thread sets its own flag when its third of the pixels is done; volatile, so the
	 * waiting loop in processThread sees the writes.
	 */
	volatile public boolean mThreadDone_1;
	volatile public boolean mThreadDone_2;
	volatile public boolean mThreadDone_3;
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	
	private ColorGradient mColorGradient;	
	private int mPixelsCount;
	/**
	 * True only for the constructor that takes FilterParameters; it decides whether process() uses
	 * the stored settings and whether the threaded entry points do any work.
	 */
	private boolean mCommonProcess;
	
	private int mHue;
	private EnumIntensity3 mIntensity;
	
	private boolean mInvert;
	/**
	 * Passed to duoChrome as the mode: 1, 2, 4 and 5 blend the tint with the original, and any
	 * other value writes the pure tint.
	 */
	private int mHighlightsShadows;
	
	/**
	 * duoChrome reads the min and max BW intensity from this, so processThread or
	 * processFilterInThreadsPreProcess must set it first.
	 */
	private Histogram mHistogram;
	
	/** Constructor for processing with parameters passed to process(). <br>
	 */
	public FilterDuoChrome(int[] inputPixels, int[] outputPixels, int pixelCount) {
		
		mPixelsCount = pixelCount;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		
		mCommonProcess = false;
	}
	
	/** Constructor for processing filter in threads <br>
	 * */
	public FilterDuoChrome(int[] inputPixels, int[] outputPixels, int pixelCount, FilterParameters filterParameters) {
		mPixelsCount = pixelCount;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		
		mIntensity = filterParameters.mIntensity3;
		mHue = filterParameters.mDuoHue;
		mInvert = filterParameters.mInvert;
		mHighlightsShadows = filterParameters.mHighlightsShadows;
		
		setupGradient(mHue, mIntensity, mInvert);
		
		mCommonProcess = true;
	}
	
	
	/**
	 * Without stored settings every value comes from filterParameters; with them the argument is
	 * ignored.
	 */
	@Override
	public void process(FilterParameters filterParameters) {
		
		if (!mCommonProcess)
			processThread(filterParameters.mDuoHue, filterParameters.mIntensity3, filterParameters.mInvert, filterParameters.mHighlightsShadows);
		else 
			processThread(mHue, mIntensity, mInvert, mHighlightsShadows);
	}
	
	/**
	 * Ranges come from integer division, and the last thread takes the remainder: for 10 pixels,
	 * 10/3 = 3 and 10/3*2 = 6, giving [0,3), [3,6) and [6,10). The method returns only after all
	 * three flags are true.
	 */
	public void processThread(int hue, EnumIntensity3 intensity, boolean invert, final int duoChromeMode) {
		
		// The RGB histogram is built from the input pixels only when the shared one is not already
		// valid.
		mHistogram = Image.getInstance().getHistogram();
		if (!mHistogram.isValidRGB())
			mHistogram.createRGB(mWorkingInputPixels, mPixelsCount);
		
		setupGradient(hue, intensity, invert);
		
		// Processing in 3 threads
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		
		Thread myThread = new Thread(new Runnable() {
		     @Override
		     public void run() {
		     	int startPoint = 0;
		     	int endPoint = mPixelsCount/3;
		     	duoChrome(startPoint, endPoint, duoChromeMode);
		     	mThreadDone_1 = true;
		     }
		});
		myThread.start();
		Thread myThread2 = new Thread(new Runnable() {
		     @Override
		     public void run() {
		     	int startPoint = mPixelsCount/3;
		     	int endPoint = mPixelsCount/3*2;
		     	duoChrome(startPoint, endPoint, duoChromeMode);
		     	mThreadDone_2 = true;
		     }
		});
		myThread2.start();
		Thread myThread3 = new Thread(new Runnable() {
		     @Override
		     public void run() {
	     
       	int startPoint = mPixelsCount/3*2;
       	int endPoint = mPixelsCount;
       	duoChrome(startPoint, endPoint, duoChromeMode);
       	mThreadDone_3 = true;
		     }
		});
		myThread3.start();
		
		while(true) {
			if (mThreadDone_1 == true && mThreadDone_2 == true && mThreadDone_3 == true)
				break;
		}
	}
	
	/**
	 * Must run before processFilterInThreads, because the stored-settings constructor leaves
	 * mHistogram unset.
	 */
	@Override
	public void processFilterInThreadsPreProcess() {
		
		if (!mCommonProcess) {
			Log.e("FilterDuoChrome", "Common process not enabled!");
			return;
		}
		
		mHistogram = Image.getInstance().getHistogram();
		if (!mHistogram.isValidRGB())
			mHistogram.createRGB(mWorkingInputPixels, mPixelsCount);
		
		setupGradient(mHue, mIntensity, mInvert);
	}

	@Override
	public void processFilterInThreads(int startPoint, int endPoint) {
		
		if (!mCommonProcess) {
			Log.e("FilterDuoChrome", "Common process not enabled!");
			return;
		}
		
		duoChrome(startPoint, endPoint, mHighlightsShadows);
	}
	
	@Override
	public void processFilterInThreadsPostProcess() {
		
		if (!mCommonProcess) {
			Log.e("FilterDuoChrome", "Common process not enabled!");
			return;
		}
	}
	
	private void duoChrome(int startPoint, int endPoint, int duoChromeMode) {
		
		float[] convertFactors = {0.3f, 0.55f, 0.15f};

		float mixingFactor = 0;
		float bwIntensity = 0;
		int color;
		int rFloat,gFloat,bFloat;
		float red, green, blue;
		
		// Scales the BW range up to 0..255, e.g. min 20 and max 220 give 255/200 = 1.275; when max
		// equals min the factor is 1, so there is no division by zero.
		float histogramFactor = ((mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity()) == 0) ? 1 : 255/(float) (mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity());
		
		for (int i = startPoint; i < endPoint; i++) {
			
			color = mWorkingInputPixels[i];
			rFloat = ColorFilter.getRedComponent(color);
			gFloat = ColorFilter.getGreenComponent(color);
			bFloat = ColorFilter.getBlueComponent(color);

			red = (float) rFloat;
			green = (float) gFloat;
			blue = (float) bFloat;

			bwIntensity = ColorFilter.convertToGrayIntensity(red, green, blue, convertFactors[0], convertFactors[1], convertFactors[2]);
			
			// Position in the gradient, clamped to 0..1: with min 20 and factor 1.275, bw 120
			// gives (100*1.275*1.35 - 45)/255 = 127.125/255 ≈ 0.50.
			mixingFactor = ((bwIntensity - mHistogram.getMinBWIntensity()) * histogramFactor * 1.35f - 45.0f) / 255.0f;
			mixingFactor = Math.max(Math.min(mixingFactor, 1), 0);
			
			// Tint
			int gradientRGB = mColorGradient.process(mixingFactor);
			int targetRed = ((gradientRGB & 0x00FF0000) >> 16);
			int targetGreen = ((gradientRGB & 0x0000FF00) >> 8);
			int targetBlue = ((gradientRGB & 0x000000FF));

			// From here mixingFactor is reused as the blend weight toward the tint, taken from the
			// raw gray value rather than the stretched one.
			switch (duoChromeMode) {
			
				case 1:
					// Centered on mid-gray and not clamped: bw 255 gives 1.0, bw 63 gives -0.5.
					mixingFactor = (bwIntensity - 127) / 128.0f;
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(red, green, blue, targetRed, targetGreen, targetBlue, mixingFactor);			
					break;
					
				case 2:
					mixingFactor = bwIntensity / 255.0f;
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(red, green, blue, targetRed, targetGreen, targetBlue, mixingFactor);			
					break;
					
				case 4:
					// The inverse of case 2, so dark pixels take more tint: bw 0 gives 1.0.
					mixingFactor = (255 - bwIntensity) / 255.0f;
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(red, green, blue, targetRed, targetGreen, targetBlue, mixingFactor);			
					break;
	
				case 5:
					// Equals (128 - bw)/128, the mirror of case 1: bw 0 gives 1.0, bw 192 gives
					// -0.5.
					mixingFactor = (255-bwIntensity - 127) / 128.0f;
					mWorkingOutputPixels[i] = ColorFilter.mix2Colors(red, green, blue, targetRed, targetGreen, targetBlue, mixingFactor);			
					break;
					
				default:
					// Any other mode, 3 included, drops the original pixel.
					mWorkingOutputPixels[i] = Color.rgb(targetRed, targetGreen, targetBlue);
				break;
			}	
		}	
	}
	
	/**
	 * Picks four base colors and the stops p1 and p2 by intensity and invert, shifts each color's
	 * hue by hue - 28 with one reused HSV object, and replaces mColorGradient.
	 */
	private void setupGradient(int hue, EnumIntensity3 intensity, boolean invert) {
		
		int rgb0, rgb1, rgb2, rgb3;

		ColorSpaceHSV M1 = new ColorSpaceHSV();
		
		float p1, p2;
		
		int iRgb00;
		// The non-inverted HIGH and MEDIUM branches keep this initial value, because they do not
		// assign iRgb01.
		int iRgb01 = 10683910;
		int iRgb11;
		int iRgb10;
		
		switch (intensity) {
		
		case LOW: // LOW
			if (invert) {
				iRgb00 = 6767647;
				iRgb01 = 10701830;
				iRgb11 = 15759696;
				iRgb10 = 15701894;
			} else {
				iRgb00 = 6761247;
				iRgb01 = 10691590;
				iRgb11 = 15774288;
				iRgb10 = 15711366;
			}
			p1 = 0.25f;
			p2 = 0.75f;
			break;

		case HIGH: // HIGH
			if (invert) {
				iRgb00 = 3955228;
				iRgb01 = 8168198;
				iRgb11 = 16549498;
				iRgb10 = 16767980;
			} else {
				iRgb00 = 5905465;
				iRgb11 = 12844154;
				iRgb10 = 15466459;
			}
			
			p1 = 0.15f;
			p2 = 0.82f;
			break;

		default: // MEDIUM
			if (invert) {
				iRgb00 = 6773023;
				iRgb01 = 10711302;
				iRgb11 = 15751248;
				iRgb10 = 16691376;
			} else {
				iRgb00 = 6758176;
				iRgb11 = 15786832;
				iRgb10 = 16706480;
			}
			
			p1 = 0.18f;
			p2 = 0.79f;
			break;
		}
		
		// All four colors get the same offset, so a hue of 28 means an offset of zero.
		M1.setRGB(iRgb00);
		M1.addHueRGB(hue - 28);
		rgb0 = M1.getRGBfromHSV();
		
		M1.setRGB(iRgb01);
		M1.addHueRGB(hue - 28);
		rgb1 = M1.getRGBfromHSV();
		
		M1.setRGB(iRgb11);
		M1.addHueRGB(hue - 28);
		rgb2 = M1.getRGBfromHSV();
		
		M1.setRGB(iRgb10);
		M1.addHueRGB(hue - 28);
		rgb3 = M1.getRGBfromHSV();

	   mColorGradient = new ColorGradient(rgb0, rgb1, rgb2, rgb3, p1, p2);
		
	}

}
