/*
 * Counts pixels from packed ARGB ints into RGB, weighted-intensity and HSV histograms, and records
 * min/max extremes alongside them. Each create call fills its buckets and sets its own validity
 * flag; invalidate clears only the flags and leaves the data in place. The percentage lookups walk
 * the intensity buckets from either end against the pixel count stored by the most recent create
 * call.
 */
package cz.briralix.artisticcamera.image;

import android.util.Log;

import java.util.Arrays;

import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;

public class Histogram {

	private int[] mRedHst = new int[256];
	private int[] mGreenHst = new int[256];
	private int[] mBlueHst = new int[256];
	private int[] mIntensityHst = new int[256];
	private int[] mHHst = new int[360];
	private int[] mSHst = new int[256];
	private int[] mVHst = new int[256];
	
	/**
	 * The lowest single channel value and the highest single channel value seen over all pixels.
	 */
	private int mMinCLIntensity;
	private int mMaxCLIntensity;
	private int mMinBWIntensity;
	private int mMaxBWIntensity;
	/**
	 * The range of the V component, as set by createHSV.
	 */
	private int mMinHSVIntensity;
	private int mMaxHSVIntensity;
	
	private boolean mValidRGB = false;
	private boolean mValidHSV = false;

	/**
	 * Set by both create calls, so the percentage lookups use whichever count was stored last.
	 */
	private int mPixelCount = 0;

	
	public void invalidate() {
		mValidRGB = false;
		mValidHSV = false;
	}
	
	public boolean isValidRGB() { return mValidRGB; }
	public boolean isValidHSV() { return mValidHSV; }
	
	
	
	/**
	 * Reads only the first pixelCount entries and ignores alpha. The buckets are cleared first,
	 * so a second call on the same object replaces the first. With pixelCount 0, min
	 * stays 255 and max stays 0.
	 */
	public void createRGB(int[] pixels,int pixelCount) {
		Arrays.fill(mRedHst, 0);
		Arrays.fill(mGreenHst, 0);
		Arrays.fill(mBlueHst, 0);
		Arrays.fill(mIntensityHst, 0);
		mPixelCount = pixelCount;
		int minCL = 255;
		int maxCL = 0;
		int minBW = 255;
		int maxBW = 0;
		for (int i=0;i<mPixelCount;i++) {
			int R = (pixels[i]&0x00FF0000) >> 16;
			int G = (pixels[i]&0x0000FF00) >> 8;
			int B = (pixels[i]&0x000000FF);						
			int I = (int)(R*0.3f+G*0.55f+B*0.15f);
			mRedHst[R]++;
			mGreenHst[G]++;
			mBlueHst[B]++;
			mIntensityHst[I]++;
			
			int mn = Math.min(R, Math.min(G,B));
			if (mn<minCL) minCL = mn;
			int mx = Math.max(R, Math.max(G,B));
			if (mx>maxCL) maxCL = mx;
					
			if (I<minBW) minBW=I;
			if (I>maxBW) maxBW=I;
		}
		
		mMinCLIntensity = minCL;
		mMaxCLIntensity = maxCL;
		mMinBWIntensity = minBW;
		mMaxBWIntensity = maxBW;
		
		mValidRGB = true;
	}
	
	public void createHSV(int[] pixels,int pixelCount) {
		ColorSpaceHSV CSHSV= new ColorSpaceHSV();
		mPixelCount = pixelCount;
		int minValue = 255;
		int maxValue = 0;
		for (int i=0;i<mPixelCount;i++) {
			CSHSV.RGBtoHSV(pixels[i]);
			// Hue indexes the 360 hue buckets directly. Saturation is scaled by 255 and truncated
			// to choose one of the 256 buckets.
			mHHst[CSHSV.getHue()]++;
			mSHst[(int)(CSHSV.getSaturation()*255)]++;
			mVHst[CSHSV.getValue()]++;
			if (CSHSV.getValue()<minValue) minValue = CSHSV.getValue();
			if (CSHSV.getValue()>maxValue) maxValue = CSHSV.getValue();
		}
		
		mMinHSVIntensity = minValue;
		mMaxHSVIntensity = maxValue;
		
		mValidHSV = true;
	}

	public int[] getHHst() { return mHHst; }
	public int   getHHst(int rIdx) { return mHHst[rIdx]; }
	public int[] getSHst() { return mSHst; }
	public int[] getVHst() { return mVHst; }
	
	public int getMinCLIntensity() { return mMinCLIntensity; }
	public int getMaxCLIntensity() { return mMaxCLIntensity; }
	public int getMinBWIntensity() { return mMinBWIntensity; }
	public int getMaxBWIntensity() { return mMaxBWIntensity; }
	
	public int getLowestBWIntensityByPercentage(int percentage) {
		// Integer division rounds the target down, and mPixelCount*percentage must fit in an int.
		// The method returns the first level, scanning upward, where the cumulative count exceeds
		// the target. For example, 1000 pixels at 5% gives a target of 50; if levels 0-9 hold 30
		// and level 10 holds 40, the count reaches 70 at level 10, so 10 is returned.
		int target = mPixelCount * percentage / 100;
		Log.i("Histogram", "getLowestBWIntensityByPercentage, Percentage:"+percentage+" Target Cound:"+target);
		int cnt = 0;
		for (int i=0;i<256;i++) 
		{ 
			cnt+=mIntensityHst[i];
			if (cnt>target) {
				Log.i("Histogram", "getLowestBWIntensityByPercentage, Count:"+cnt+" Intensity:"+i);
				return i;
			}
		}
		// This line is reached when the count never exceeds the target, for example with no pixels
		// or with a percentage of 100 or more.
		Log.i("Histogram", "getLowestBWIntensityByPercentage, Intensity:255");
		return 255;
	}

	public int getHighestBWIntensityByPercentage(int percentage) {
		// Works like the lowest lookup, but accumulates from level 255 downward and falls back to
		// 0.
		int target = mPixelCount * percentage / 100;
		Log.i("Histogram", "getHighestBWIntensityByPercentage, Percentage:"+percentage+" Target Cound:"+target);
		int cnt = 0;
		for (int i=255;i>=0;i--) 
		{ 
			cnt+=mIntensityHst[i];
			if (cnt>target) {
				Log.i("Histogram", "getHighestBWIntensityByPercentage, Count:"+cnt+" Intensity:"+i);
				return i;
			}
		}
		Log.i("Histogram", "getHighestBWIntensityByPercentage, Intensity:0");
		return 0;
	}
}
