/*
 * Builds a toned silhouette look from a frame: the red, green and blue channels are each sampled
 * at their own pixel offset, the shifted color is stretched by the frame's gray-intensity range,
 * pushed through a darkening lookup table, then blended with a four-stop color gradient rotated to
 * a chosen hue. Rows are processed either by process(), which starts three threads over thirds of
 * the frame and spins on their done flags, or by an outside runner that calls
 * processFilterInThreadsPreProcess once and then processFilterInThreads per band. Every row worker
 * reads the shared multiplier, offsets, lookup table and gradient, so these must be set before
 * rows run.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.datatypes.RGB;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorGradient;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterSilhouette implements FilterProcessInterface, FilterThreadProcessSimpleInterface {

	/**
	 * Input is only read and output only written, at index y * mWidth + x, so both must hold at
	 * least width * height pixels.
	 */
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	private int mWidth;
	private int mHeight;
	private Histogram mHistogram;
	
	private ColorGradient mColorGradient;
	
	/**
	 * 255 divided by the histogram's gray-intensity span, e.g. a span of 200 gives 1.275; falls
	 * back to 1 when the span is zero.
	 */
	private float mMultiplier;
	
	/**
	 * Square root of the frame area, e.g. 640x480 gives 554; setDeltas divides it by 80 so larger
	 * frames get larger channel offsets.
	 */
	private int mFactor;
	private int[] mLookUpTable;
	
	/**
	 * Per-channel sampling offsets in pixels; while all are zero every channel is read from the
	 * same pixel.
	 */
	private int mDeltaRx, mDeltaRy, mDeltaGx, mDeltaGy, mDeltaBx, mDeltaBy;

	/**
	 * Angles and strength chosen by the last setDeltas() call, kept so setRadialData can hand them
	 * out.
	 */
	private int mAngle1, mAngle2, mAngle3;
	private float mStrength;
	
	private int mAngleSteps;
	private int mAngleDelta;
	
	private int mAngleInc = 0;
	
	private Random mRnd;
	
	private int mAngle1Min, mAngle1Max;
	
	private int mHue;
	
	private boolean mVideo;
	/**
	 * True when built from FilterParameters: hue and offsets are fixed at construction and
	 * process(FilterParameters) ignores the argument's hue.
	 */
	private boolean mCommonProcess;
	
	/**
	 * Done flags for the three threads of process(int); volatile so the waiting loop sees each
	 * worker's write.
	 */
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;
	
	public FilterSilhouette(final int[] workingInputPixels, final int[] workingOutputPixels, final int width, final int height) {
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;
		
		mCommonProcess = false;
		mVideo = false;
		
		constructorSetup();
	}
	
	/**
	 * Turns the radial angles and strength into offsets with truncation toward zero, e.g. angle
	 * 135 and strength 20 give cos -0.707 and sin 0.707, so -14 and 14.
	 */
	public FilterSilhouette(final int[] workingInputPixels, final int[] workingOutputPixels, final int width, final int height, final FilterParameters filterParameters) {
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = workingInputPixels;
		mWorkingOutputPixels = workingOutputPixels;

		mCommonProcess = true;
		mVideo = true;
		
		constructorSetup();
		
		setupColors(filterParameters.mSilhuetteHue);
		
		// Without radial data the offsets stay zero, so the channels are not shifted.
		if (filterParameters.mRadialDataClass != null) {
			double x1, y1, xr, yr;
			
			xr = Math.cos(Math.toRadians(filterParameters.mRadialDataClass.angle1));
			yr = Math.sin(Math.toRadians(filterParameters.mRadialDataClass.angle1));
			
			x1 = Math.cos(Math.toRadians(filterParameters.mRadialDataClass.angle2));
			y1 = Math.sin(Math.toRadians(filterParameters.mRadialDataClass.angle2));
			
			xr *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaRx = (int) xr;
			
			yr *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaRy = (int) yr;
			
			x1 *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaGx = (int) x1;
			
			y1 *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaGy = (int) y1;
			
			xr = Math.cos(Math.toRadians(filterParameters.mRadialDataClass.angle3));
			yr = Math.sin(Math.toRadians(filterParameters.mRadialDataClass.angle3));

			xr *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaBx = (int) xr;
			
			yr *= (double) filterParameters.mRadialDataClass.strength;
			mDeltaBy = (int) yr;
		}
	}
	
	private void constructorSetup() {
		// Create factor in relation to frame area
		mFactor = (int) Math.sqrt(mWidth * mHeight);

		mRnd = new Random();
		
		mHistogram = new Histogram();
		
		generateLookUpTable();
	}
	
	/**
	 * Each base color is reset with setRGB and given the same hue shift of hue - 28, so a hue of
	 * 28 passes a shift of 0; only this method creates mColorGradient, which silhouette needs.
	 */
	private void setupColors(final int hue) {
		ColorSpaceHSV hsv = new ColorSpaceHSV();
		int color1, color2, color3, color4;
		
		mHue = hue;
		
		hsv.setRGB(0x421616);
		hsv.addHueRGB(mHue-28);
		color1 = hsv.getRGBfromHSV();
		
		hsv.setRGB(0xA30606);
		hsv.addHueRGB(mHue-28);
		color2 = hsv.getRGBfromHSV();
		
		hsv.setRGB(0xF0E350);
		hsv.addHueRGB(mHue-28);
		color3 = hsv.getRGBfromHSV();
		
		hsv.setRGB(0xFEE7B0);
		hsv.addHueRGB(mHue-28);
		color4 = hsv.getRGBfromHSV();
		
		mColorGradient = new ColorGradient(color1, color2, color3, color4, 0.15f, 0.82f);
	}
	
	/**
	 * Picks a first angle 0–359, then two more each 105–134 degrees further on, both steps negated
	 * half the time so all three turn the same way; angles outside 0–359 are accepted by cos and
	 * sin.
	 */
	public void setDeltas() {
		double x1, y1, xr, yr;
		
		int angle1, angle2, delta1, delta2;
		
		angle1 = mRnd.nextInt(360);
		
		delta1 = 105 + mRnd.nextInt(30);
		delta2 = 105 + mRnd.nextInt(30);
		
		if (mRnd.nextBoolean() == true) {
			delta1 *= -1;
			delta2 *= -1;
		}
		
		angle2 = angle1 + delta1;
		mAngle3 = angle2 + delta2;

		// Integer division first, e.g. mFactor 554 gives 6 plus 0–15, so 6–21 pixels; a 100x100
		// frame can give 1, which is raised to the floor of 2.
		mStrength = (float) (mFactor/80 + mRnd.nextInt(16));
		if (mStrength < 2f) mStrength = 2f;
		
		xr = Math.cos(Math.toRadians(angle1));
		yr = Math.sin(Math.toRadians(angle1));

		mAngle1 = angle1;
		
		xr *= (double) mStrength;
		mDeltaRx = (int) xr;
		
		yr *= (double) mStrength;
		mDeltaRy = (int) yr;
		
		x1 = Math.cos(Math.toRadians(angle2));
		y1 = Math.sin(Math.toRadians(angle2));
		
		mAngle2 = angle2;
		
		x1 *= (double) mStrength;
		mDeltaGx = (int) x1;
		
		y1 *= (double) mStrength;
		mDeltaGy = (int) y1;
		
		xr = Math.cos(Math.toRadians(mAngle3));
		yr = Math.sin(Math.toRadians(mAngle3));

		xr *= (double) mStrength;
		mDeltaBx = (int) xr;
		
		yr *= (double) mStrength;
		mDeltaBy = (int) yr;
	}
	
	/**
	 * Sets offsets directly; mAngle1–3 and mStrength keep their old values, so setRadialData still
	 * reports the last random choice.
	 */
	public void setDeltas(int deltaRX, int deltaRY, int deltaGX, int deltaGY, int deltaBX, int deltaBY) {
		mDeltaRx = deltaRX;
		mDeltaRy = deltaRY;
		mDeltaGx = deltaGX;
		mDeltaGy = deltaGY;
		mDeltaBx = deltaBX;
		mDeltaBy = deltaBY;
	}
	
	public int getDeltaBy() {
		return mDeltaBy;
	}
	
	public int getDeltaRx() {
		return mDeltaRx;
	}
	
	public int getDeltaRy() {
		return mDeltaRy;
	}
	
	public int getDeltaGx() {
		return mDeltaGx;
	}
	
	public int getDeltaGy() {
		return mDeltaGy;
	}
	
	public int getDeltaBx() {
		return mDeltaBx;
	}

	/**
	 * Copies the angles and strength from the last setDeltas() so the parameter constructor can
	 * rebuild the same offsets; null is ignored.
	 */
	public void setRadialData(ChromaticAberrationRadial radialDataClass) {
		if (radialDataClass != null) {
			radialDataClass.angle1 = mAngle1;
			radialDataClass.angle2 = mAngle2;
			radialDataClass.angle3 = mAngle3;
			radialDataClass.strength = mStrength;
		}
	}

	@Override
	public void process(FilterParameters filterParameters) {
		if (mCommonProcess == false) {
			process(filterParameters.mSilhuetteHue);
		} else {
			process(mHue);
		}
	}
	
	/**
	 * Rebuilds the gradient, computes the multiplier from the input histogram, then splits rows
	 * into thirds, e.g. height 1000 gives 0–333, 333–666 and 666–1000, the last band taking the
	 * remainder.
	 */
	public void process(final int hue) {
		
		setupColors(hue);
		
		// Cleared before the threads start so a previous run's true values cannot end the wait
		// early.
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		mHistogram.createRGB(mWorkingInputPixels, mWidth * mHeight);
		
		if ((mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity()) == 0)
			mMultiplier = 1f;
		else
			mMultiplier = 255f / (float) (mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity());

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				silhouette(0, (mHeight/3));
				
				mThreadDone_1 = true;
			}
		});
		
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				silhouette((mHeight/3), ((mHeight/3)*2));
				
				mThreadDone_2 = true;
			}
		});
		
		Thread t3 = new Thread(new Runnable() {
			public void run() {
				silhouette(((mHeight/3)*2), mHeight);
				
				mThreadDone_3 = true;
			}
		});
		
		// Start
		t1.start();
		t2.start();
		t3.start();
		
		// Returns only once all three workers have set their flags, so the output is complete when
		// process returns.
		while ((mThreadDone_1 == false) || (mThreadDone_2 == false) || (mThreadDone_3 == false)) { }
	}

	/**
	 * Same histogram and multiplier step as process(int) but without setupColors, so the gradient
	 * must already exist, e.g. from the parameter constructor.
	 */
	@Override
	public void processFilterInThreadsPreProcess() {
		mHistogram.createRGB(mWorkingInputPixels, mWidth * mHeight);
		
		if ((mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity()) == 0)
			mMultiplier = 1f;
		else
			mMultiplier = 255f / (float) (mHistogram.getMaxBWIntensity() - mHistogram.getMinBWIntensity());
	}

	@Override
	public void processFilterInThreads(int startRow, int endHeight) {
		silhouette(startRow, endHeight);
	}
	
	/**
	 * Writes only rows startRow up to but not including endHeight, so bands can run concurrently
	 * without overlapping writes.
	 */
	private void silhouette(final int startRow, final int endHeight) {
		PixelOperation po = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

		int x, y;
		int gray, scaled;
		int r, g, b;
		int rr, gg, bb;
		float posFloat;
		RGB colorGradient;

		for (y = startRow; y < endHeight; y++) {
			for (x = 0; x < mWidth; x++) {
				
				r = (po.getSafePixel_LinearArray(x + mDeltaRx, y + mDeltaRy) & 0xff0000) >> 16;
				g = (po.getSafePixel_LinearArray(x + mDeltaGx, y + mDeltaGy) & 0xff00) >> 8;
				b = po.getSafePixel_LinearArray(x + mDeltaBx, y + mDeltaBy) & 0xff;
				
				// Gray with weights 0.22, 0.69, 0.09, stretched by the multiplier and clamped to
				// 0–255 so it can index the lookup table; each channel then becomes 35% its own
				// value and 65% the table value.
				gray = (int) ( ColorFilter.convertToGrayIntensity((float) r, (float) g, (float) b, 0.22f, 0.69f, 0.09f) * mMultiplier );
				
				scaled = Math.max(Math.min(gray, 255), 0);
				
				// Stage 0
				rr = (int) ((float) r * 0.35f + (float) mLookUpTable[scaled] * 0.65f);
				gg = (int) ((float) g * 0.35f + (float) mLookUpTable[scaled] * 0.65f);
				bb = (int) ((float) b * 0.35f + (float) mLookUpTable[scaled] * 0.65f);
				
				// Gradient position: a second gray with weights 0.3, 0.55, 0.15, less the
				// histogram minimum, times 1.35 times the multiplier, minus 45; e.g. 100 above the
				// minimum with multiplier 1 gives 90, so 0.353 after dividing by 255 and clamping
				// to 0–1.
				posFloat = ((float) ColorFilter.convertToGrayIntensity((float) rr, (float) gg, (float) bb, 0.3f, 0.55f, 0.15f)
						- mHistogram.getMinBWIntensity()) * mMultiplier * 1.35f - 45f;
				
				posFloat = posFloat/255f;
				posFloat = Math.max(Math.min(posFloat, 1f), 0f);

				colorGradient = mColorGradient.processToRGB(posFloat);

				// Stage 1
				rr = (int) ((float) rr * 0.6f + (float) colorGradient.getRed() * 0.4f);
				gg = (int) ((float) gg * 0.6f + (float) colorGradient.getGreen() * 0.4f);
				bb = (int) ((float) bb * 0.6f + (float) colorGradient.getBlue() * 0.4f);
				
				// Color.rgb shifts the channels into one int without masking, so an out-of-range
				// channel would spill into its neighbor.
				rr = Math.min(rr, 255);
				gg = Math.min(gg, 255);
				bb = Math.min(bb, 255);
				
				rr = Math.max(rr, 0);
				gg = Math.max(gg, 0);
				bb = Math.max(bb, 0);
				
				// Write output pixel
				mWorkingOutputPixels[(y * mWidth) + x] = Color.rgb(rr, gg, bb);
			
			}
		}
	}
	
	/**
	 * Maps i to i - (255 - i) / 1.25 clamped to 0–255: 255 stays 255, 128 becomes 26 and every
	 * input up to 113 becomes 0.
	 */
	private void generateLookUpTable() {
		
		mLookUpTable = new int[256];
		
		for(int i = 0; i < 256; i++) {
			mLookUpTable[i] = (int) ( (float) i - (float) (255 - i) / 1.25f );
			
			mLookUpTable[i] = Math.max(Math.min(mLookUpTable[i], 255), 0);
		}
	}

	@Override
	public void processFilterInThreadsPostProcess() { }

}
