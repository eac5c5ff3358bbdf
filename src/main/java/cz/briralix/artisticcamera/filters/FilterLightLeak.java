package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumIntensity3;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.settings.Settings;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

/**
 * Draws a light leak over the image, either as a smoothly upscaled 4x4 colour template (types 0-6)
 * or as a sine-shaped band across the width (types 7-8). generate() must run before any
 * processing, because mType, the colours, the template and mDelta are all set there.
 */
public class FilterLightLeak implements FilterProcessInterface, FilterThreadProcessSimpleInterface {
	private int mWidth, mHeight; // source image size
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	private int mPixelsCount;

	private final int LIGHT_W = 4;
	private final int LIGHT_H = 4;
	private int[][] mLightPixelsRaw;

	// generate
	private int mType;
	private int mColor1;
	private int mColor2;

	private int[] mDelta;
	
	// thread processing
	public volatile boolean mThreadDone_1, mThreadDone_2, mThreadDone_3;
	private boolean mCommonProcess;
	private Random mRnd; // random number generator

	// light multiplier settings
	private float mLightMultiplier, mLightMultiplierMin, mLightMultiplierMax;
	private float mLightMultiplierDelta;
	private int mLightMultiplierSteps;
	
	private boolean mInitialized = true;

	private boolean mVideo = false;

	private boolean mRotated = false;
	
	/**
	 * This constructor leaves mRnd null and mCommonProcess false, so the threaded pre/process/post
	 * hooks only log and return.
	 */
	public FilterLightLeak(int[] inputPixels, int[] outputPixels, int width, int height) {
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		mPixelsCount = mWidth * mHeight;
		mLightPixelsRaw = new int[][] { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }; // default light
																											// template
		mCommonProcess = false;
		
		mVideo = false;
		mRotated = false;
	}
	
	/**
	 * This constructor enables the common-process hooks, and the multiplier then drifts inside
	 * 0.8x to 1.2x of its level. For example, the default 1.05 gives a range of 0.84 to 1.26.
	 */
	public FilterLightLeak(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters filterParameters, boolean isVideo) {
		// constructor prepared for threaded processing

		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		mPixelsCount = mWidth * mHeight;

		mLightPixelsRaw = new int[][] { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }; // default light template

		mRnd = new Random();

		// translate intensity levels to multiplier values
		switch (filterParameters.mIntensity3) {
		case LOW:
			mLightMultiplier = 0.75f;
			break;
		case HIGH:
			mLightMultiplier = 1.4f;
			break;
		default:
			mLightMultiplier = 1.05f;
			break;
		}

		// light multiplier helper values
		mLightMultiplierMin = mLightMultiplier * 0.8f;
		mLightMultiplierMax = mLightMultiplier * 1.2f;
		mLightMultiplierDelta = 0.0f;
		mLightMultiplierSteps = 1;
		
		mCommonProcess = true;

		mVideo = isVideo;
	}

	/**
	 * Generate filter values.
	 * 
	 * @param textureSize
	 *            - preview texture size (not used)
	 */
	public void generate(int textureSize) {

		Random rnd = new Random(); // initialize random number generator
		ColorSpaceHSV lightColor = new ColorSpaceHSV();
		lightColor.setRGB(0xfffcf9a2); // load default color
		lightColor.setHue(Settings.getInstance().getLightLeakHue()); // replace hue with preselected value
		lightColor.getRGBfromHSV(); // create default color

		// Types 0-6 use the 4x4 template and types 7-8 use the wave in mDelta. createLeaks draws
		// nothing for any other value.
		mType = rnd.nextInt(9); // create random type 0-8

		// generate colors
		mColor1 = Color.rgb(Math.min(lightColor.getRed() + rnd.nextInt(35), 255), Math.min(lightColor.getGreen() + rnd.nextInt(35), 255),
							Math.min(lightColor.getBlue() + rnd.nextInt(35), 255));
		// Each channel is the hue-adjusted base plus 0..34, capped at 255, so the two colours
		// differ slightly.
		mColor2 = Color.rgb(Math.min(lightColor.getRed() + rnd.nextInt(35), 255), Math.min(lightColor.getGreen() + rnd.nextInt(35), 255),
							Math.min(lightColor.getBlue() + rnd.nextInt(35), 255));

		// leak shape parameters
		int row1 = 0, col1 = 0, len1 = 0, len2 = 0;
		if (mType >= 0 && mType <= 6) {
			row1 = rnd.nextInt(LIGHT_W); // random start of the first diagonal
			col1 = rnd.nextInt(LIGHT_H); // random start of the second diagonal
			// len1 starts at 2 or 3 and the bonus below always brings it to 3. len2 starts at 1 or
			// 2 and always ends at 2. Together with the directions chosen below, every walk stays
			// inside rows 0..3.
			len1 = rnd.nextInt(2) + LIGHT_W / 2; // random length of the first diagonal
			len2 = rnd.nextInt(2) + 1; // random length of the second diagonal
			if (row1 >= 2 && col1 >= 2) {
				col1 -= 2; // move second start away from the first one
			}

			if (len1 < LIGHT_W - 1) {
				len1++; // one bonus to length of first sequence
			}

			if (len2 < 2) {
				len2++; // one bonus to length of second sequence
			}
		}

		if (mType >= 7 && mType <= 8) {
			row1 = rnd.nextInt(10) + 30; // wave amplitude
			// mWidth must be at least 9, or one of these nextInt bounds is zero and Random throws.
			// For width 900 the wave width is 225..324 and len1 falls in roughly -324..0, so part
			// of the wave lies left of the image.
			col1 = rnd.nextInt(mWidth / 9) + (mWidth / 4); // wave width
			len1 = rnd.nextInt(mWidth / 4) - col1; // wave start for type 7, usually some negative value
			len2 = (mWidth - rnd.nextInt(mWidth / 5)) + col1; // wave start for type 8, usually beyond the right edge
		}

		if (mType >= 0 && mType <= 6) {
			// clear array
			for (int x = 0; x < LIGHT_W; x++) {
				for (int y = 0; y < LIGHT_H; y++) {
					mLightPixelsRaw[x][y] = 0;
				}
			}

			// generate delta for colors
			int delta1 = rnd.nextInt(15) + 20;
			int delta2 = rnd.nextInt(15) + 20;

			// diagonals direction
			int direction1 = 1;
			int direction2 = -1;
			// A start in row 2 or 3 walks upward, so three steps from row 3 give rows 3, 2 and 1
			// and never leave the template.
			if (row1 >= 2) {
				direction1 = -1;
			}
			if (col1 < 2) {
				direction2 = 1;
			}

			// The template is indexed [x][y]. Column 0 holds the first diagonal, column 3 the
			// second, and columns 1 and 2 their inner companions.
			PixelOperation light = new PixelOperation(mLightPixelsRaw, LIGHT_W, LIGHT_H);
			if (!light.check2DArray()) {
				Log.e("ERR", "Not linear array!");
				return;
			}
			// FIRST DIAGONAL TODO : this can be transformed to some loop
			if (mType == 0 || mType == 1 || mType == 2 || mType == 3 || mType == 5) {
				// Each step dims all channels by delta1 (20..34) with a floor of 0, so the leak
				// fades away from its start.
				while (true) {
					light.setSafePixel_2DArray(0, row1, mColor1);
					if (mType == 1 || mType == 3) { // leak consists of 1.
														// diagonal + 2.
														// diagonal
						if (len1 > 2) // check if print 2.diagonal
						{
							light.setSafePixel_2DArray(1, row1, mColor2);
						}
					}
					len1--; // shorten remaining length
					row1 += direction1; // move one step along the edge

					// dim color from the generated value to create longer leak
					int rLow = Color.red(mColor1);
					int gLow = Color.green(mColor1);
					int bLow = Color.blue(mColor1);
					rLow = Math.max(rLow - delta1, 0); // calculate new color
														// diff
					gLow = Math.max(gLow - delta1, 0); // calculate new color
														// diff
					bLow = Math.max(bLow - delta1, 0); // calculate new color
														// diff
					mColor1 = Color.rgb(rLow, gLow, bLow); // calculate new
															// color

					if (len1 <= 0) break; // diagonal is generated
				}
			}

			// SECOND DIAGONAL TODO : this can be transformed to some loop
			if (mType == 0 || mType == 1 || mType == 2 || mType == 4 || mType == 6) {
				// The same walk runs on the right-hand column, dimming by delta2.
				while (true) {
					light.setSafePixel_2DArray(LIGHT_W - 1, col1, mColor2);
					if (mType == 2 || mType == 4) { // leak consists of 1.
													// diagonal + 2. diagonal
						if (len2 > 2) // check if print 2.diagonal
						{
							light.setSafePixel_2DArray(LIGHT_W - 2, row1, mColor1);
						}
					}
					len2--; // shorten remaining length
					col1 += direction2; // move one step along the edge

					// dim color from the generated value to create longer leak
					int rLow = Color.red(mColor2);
					int gLow = Color.green(mColor2);
					int bLow = Color.blue(mColor2);
					rLow = Math.max(rLow - delta2, 0); // calculate new color
														// diff
					gLow = Math.max(gLow - delta2, 0); // calculate new color
														// diff
					bLow = Math.max(bLow - delta2, 0); // calculate new color
														// diff
					mColor2 = Color.rgb(rLow, gLow, bLow); // calculate new
															// color

					if (len2 <= 0) break; // diagonal is generated
				}
			}
		}

		
		if (mType == 7 || mType == 8) {

			float f = (float) -Math.PI/2;
			mDelta = new int[mWidth];
			// The phase runs from -PI/2 to 3PI/2 in steps of PI/col1, giving 2*col1 samples.
			// sin*amp+amp rises from 0 to 2*amp and back to 0, so with amplitude 39 the peak is
			// 78.
			float pi_step = (float) ((Math.PI) / col1);
			
			for (int x=0; x<mWidth; x++)
				mDelta[x] = 0;
			
			if (mType == 7) {
				// Type 7 writes left to right from a usually negative start. Indices outside
				// 0..mWidth-1 are skipped, so the wave can be clipped at either edge.
				while ((f < (3 * (Math.PI / 2))) && (len1 < mWidth)) {
					if (len1 >= 0 && len1 < mWidth) {
						 mDelta[len1] = (int) (Math.sin(f) * row1) + row1;
					}
					len1++;
					f += pi_step;
				}
			}
			
			if (mType == 8) {
				// Type 8 writes right to left from a start usually beyond the right edge.
				while ((f < (3 * (Math.PI / 2))) && (len2 >= 0)) {
					if (len2 >= 0 && len2 < mWidth) {
						mDelta[len2] = (int) (Math.sin(f) * row1) + row1;
					}
					len2--;
					f += pi_step;
				}
			}
		}
	}

	/*
	 * Single-threaded processing of the whole image.
	 */
	@Override
	public void process(FilterParameters filterParameters) {
		// Output holds the source image even where createLeaks returns early on a failed array
		// check.
		System.arraycopy(mWorkingInputPixels, 0, mWorkingOutputPixels, 0, mPixelsCount); // copy input to output
		
		// translate intensity levels to multiplier values
		switch (filterParameters.mIntensity3) {
		case LOW:
			mLightMultiplier = 0.75f;
			break;
		case HIGH:
			mLightMultiplier = 1.4f;
			break;
		default:
			mLightMultiplier = 1.05f;
			break;
		}
		
		createLeaks(0, mHeight); // one thread
	}
	
	/**
	 * Process image in three threads.
	 */
	public void processThread(EnumIntensity3 intensity) {

		// translate intensity levels to multiplier values
		switch (intensity) {
		case LOW:
			mLightMultiplier = 0.75f;
			break;
		case HIGH:
			mLightMultiplier = 1.4f;
			break;
		default:
			mLightMultiplier = 1.05f;
			break;
		}
		
		// start threads to render pixels
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		System.currentTimeMillis();
		Thread thread_1 = new Thread(new Runnable() {
			public void run() {
				// Bands use integer thirds. For height 1000 they are 0-333, 333-666 and 666-1000,
				// so the last band takes the remainder.
				createLeaks(0, mHeight / 3); // top third
				mThreadDone_1 = true;
			}
		});
		thread_1.start();
		Thread thread_2 = new Thread(new Runnable() {
			public void run() {
				createLeaks(mHeight / 3, mHeight / 3 * 2); // second third
				mThreadDone_2 = true;
			}
		});
		thread_2.start();
		Thread thread_3 = new Thread(new Runnable() {
			public void run() {
				createLeaks(mHeight / 3 * 2, mHeight); // third third
				mThreadDone_3 = true;
			}
		});
		thread_3.start();
		
		// wait for threads to finish
		do {
		} while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3); // wait for three threads to end
	}

	/**
	 * clone() on int[][] copies only the outer array, so the rows stay shared with mLightPixelsRaw
	 * and later generate() calls clear and redraw them in place.
	 */
	public void setLinerData(LightLeak light) {
		if (light != null) {
			light.type = mType;
			light.color1 = mColor1;
			light.color2 = mColor2;
			if (mLightPixelsRaw != null) light.lightPixelsRaw = mLightPixelsRaw.clone();
			if (mDelta != null) light.delta = mDelta.clone();
		}
	}
	
	@Override
	public void processFilterInThreadsPreProcess() {
		if (!mCommonProcess) {
			Log.e("FilterLightLeak", "Common process not enabled!");
			return;
		}
		// check if values are range
		mLightMultiplier += mLightMultiplierDelta;
		// The multiplier drifts by -1/37, 0 or +1/37 (about 0.027) per frame. It keeps one
		// direction for 3..8 frames, or until it reaches the min/max bound, then picks again.
		mLightMultiplierSteps--;
		if ((mLightMultiplierSteps <= 0) || (mLightMultiplier <= mLightMultiplierMin) || (mLightMultiplier >= mLightMultiplierMax)) {
			// generate new random values
			// divide 37 because brightness delta set to 2-3% (1.0/37.0)
			mLightMultiplierDelta = (float) (mRnd.nextInt(3) - 1) / 37.0f;
			mLightMultiplierSteps = mRnd.nextInt(6) + 3; // generate new seed
															// for how long the
															// value move in
															// this direction
			if (mLightMultiplier <= mLightMultiplierMin) {
				if (mLightMultiplierDelta < 0.0f) mLightMultiplierDelta *= -1.0f; // change sign as value cannot go lower
			}
			if (mLightMultiplier >= mLightMultiplierMax) {
				if (mLightMultiplierDelta > 0.0f) mLightMultiplierDelta *= -1.0f; // change sign as value cannot go higher
			}
		}
	}
	
	/**
	 * Process common process.
	 */
	@Override
	public void processFilterInThreads(int start, int end) {
		if (!mCommonProcess) {
			Log.e("FilterLightLeak", "Common process not enabled!");
			return;
		}
		
		createLeaks(start, end);
	}
	
	@Override
	public void processFilterInThreadsPostProcess() {
		if (!mCommonProcess){
			Log.e("FilterLightLeak", "Common process not enabled!");
			return;
		}
		// currently do nothing
	}
	
	/**
	 * Function to generate light leaks on the image.
	 * 
	 * @param startVertical
	 *            - Offset from which process image
	 * @param endVertical
	 *            - Offset to which process image
	 */
	private void createLeaks(int startVertical, int endVertical) {
		PixelOperation inputLight, outputLight; // wrap arrays for easier
												// function call
		inputLight = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
		outputLight = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
		if (!inputLight.checkLinearArray()) {
			Log.e("ERR", "Not linear array!");
			return;
		}
		if (!outputLight.checkLinearArray()) {
			Log.e("ERR", "Not linear array!");
			return;
		}

		// Each image third maps to one template cell. xf stays below 3, so x1 is at most 2 and x2
		// at most 3, which keeps the reads inside the 4x4 array.
		if ((mType >= 0) && (mType <= 6)) {
			// prevent from dividing 2x
			float w_divide = mWidth / 3.0f; // dividing coordinates to
											// counter
			float h_divide = mHeight / 3.0f;

			// calculate
			for (int y = startVertical; y < endVertical; y++) {
				for (int x = 0; x < mWidth; x++) {

					// get samples from the input image
					int currentColor = inputLight.getSafePixel_LinearArray(x, y); // load current color
					int red = ColorFilter.getRedComponent(currentColor), green = ColorFilter.getGreenComponent(currentColor), blue = ColorFilter
							.getBlueComponent(currentColor);

					// get interpolated lights values instead calculation
					float xf = x / w_divide; // coordinates to counter
					float yf = y / h_divide;
					int x1 = (int) xf; // first control point
					int x2 = x1 + 1; // second control point
					int y1 = (int) yf; // first control point
					int y2 = y1 + 1; // second control point

					xf = xf - x1; // get decimal part
					yf = yf - y1; // get decimal part
					// The template is cosine-interpolated along x on rows y1 and y2, then between
					// those two results along y, one channel at a time.
					int colorx1 = Color.rgb((int) interpolate((mLightPixelsRaw[x1][y1] & 0x00ff0000) >> 16, (mLightPixelsRaw[x2][y1] & 0x00ff0000) >> 16, xf),
										(int) interpolate((mLightPixelsRaw[x1][y1] & 0x00ff00) >> 8, (mLightPixelsRaw[x2][y1] & 0x00ff00) >> 8, xf),
										(int) interpolate((mLightPixelsRaw[x1][y1] & 0x0000ff), (mLightPixelsRaw[x2][y1] & 0x0000ff), xf));
					int colorx2 = Color.rgb((int) interpolate((mLightPixelsRaw[x1][y2] & 0x00ff0000) >> 16, (mLightPixelsRaw[x2][y2] & 0x00ff0000) >> 16, xf),
										(int) interpolate((mLightPixelsRaw[x1][y2] & 0x00ff00) >> 8, (mLightPixelsRaw[x2][y2] & 0x00ff00) >> 8, xf),
										(int) interpolate(mLightPixelsRaw[x1][y2] & 0x0000ff, mLightPixelsRaw[x2][y2] & 0x0000ff, xf));
					int outxyR = (int) interpolate((colorx1 & 0x00ff0000) >> 16, (colorx2 & 0x00ff0000) >> 16, yf), outxyG = (int) interpolate(
							(colorx1 & 0x00ff00) >> 8, (colorx2 & 0x00ff00) >> 8, yf), outxyB = (int) interpolate(colorx1 & 0x0000ff, colorx2 & 0x0000ff, yf);

					// weighted brightness of the light
					float p = (((outxyR * 0.3f) + (outxyG * 0.5f) + (outxyB * 0.2f)) / 255.0f) * mLightMultiplier;
					p = (float) Math.min(p, 1.0); // saturate (for case of bright lights)
					// The image keeps a factor of 1.1 while p <= 0.4 and drops to 0.5 at p = 1. A
					// full-white light therefore adds 255 and clips to 255.
					float pImage = (float) Math.min((1 - p) + 0.5f, 1.1); // preserve image brightness
					
					outxyR = (int) (((float) outxyR * p) + (red * pImage));
					outxyG = (int) (((float) outxyG * p) + (green * pImage));
					outxyB = (int) (((float) outxyB * p) + (blue * pImage));

					outxyR = Math.min(outxyR, 255);
					outxyG = Math.min(outxyG, 255);
					outxyB = Math.min(outxyB, 255);
					
					outputLight.setSafePixel_LinearArray(x, y, Color.rgb(outxyR, outxyG, outxyB));	
				}
			}		

		} else {
			if ((mType == 7) || (mType == 8)) { // TODO : organize this to correct function calling

				Log.e("FilterLightLeak", "draw1 7/8 " + String.valueOf(mLightMultiplier));
				
				int sourceR = (mColor1 & 0x00ff0000) >> 16; // leak color
				int sourceG = (mColor1 & 0x00ff00) >> 8; // leak color
				int sourceB = (mColor1 & 0x0000ff); // leak color
				for (int Y = startVertical; Y < endVertical; Y++) {
					for (int X = 0; X < mWidth; X++) {
						int currentColor = inputLight.getSafePixel_LinearArray(X, Y), r = (currentColor & 0x00ff0000) >> 16, g = (currentColor & 0x00ff00) >> 8, b = currentColor & 0x0000ff;
						float pixeltint = 0;
						
						if (mVideo && mRotated) {
							// The wave is read by row instead of column only when both mVideo and
							// mRotated are set.
							if (mDelta[Y] > 0) pixeltint = ((float) mDelta[Y] / 100.0f) * mLightMultiplier;
						} else {
							if (mDelta[X] > 0) pixeltint = ((float) mDelta[X] / 100.0f) * mLightMultiplier;
						}

						
						// The image is darkened by half the tint. For example, delta 60 at
						// multiplier 1.05 gives tint 0.63 and an image factor of 0.685.
						float pixeltintNormal = 1.0f - (pixeltint / 2.0f);
						r = (int) (0 + sourceR * pixeltint + (r * pixeltintNormal));
						g = (int) (0 + sourceG * pixeltint + (g * pixeltintNormal));
						b = (int) (0 + sourceB * pixeltint + (b * pixeltintNormal));

						r = Math.min(r, 255);
						g = Math.min(g, 255);
						b = Math.min(b, 255);

						r = Math.max(r, 0);
						g = Math.max(g, 0);
						b = Math.max(b, 0);
						
						outputLight.setSafePixel_LinearArray(X, Y, Color.rgb(r, g, b));
					}
				}

			}
		}
	}

	// cosine interpolation between two values
	private float interpolate(int value1, int value2, float x) {
		// t goes 0 -> 0.5 -> 1 as x goes 0 -> 0.5 -> 1, with a flat slope at both ends, which
		// hides the seams between cells.
		float t = (1 - (float) Math.cos(x * (float) Math.PI)) * 0.5f;
		return (value1 * (1 - t) + value2 * t);
	}
	
	public int getMapHeight() {
		return LIGHT_W;
	}
}
