/*
 * Renders a pointillist painting into a caller-supplied mutable bitmap from an ARGB pixel array.
 * The constructors store the buffers, size a scratch buffer from TmpPixelContainer and open a
 * Canvas on the bitmap. process() or processThread() then paints a faded or grayscale background,
 * derives three brush sizes from the image's shorter side, and runs up to three passes of
 * pointillism(), each split into three horizontal bands on separate threads. The calling thread
 * spins on three volatile flags until a pass's bands finish, so passes run one after another with
 * smaller dots drawn over larger ones, and all drawing threads share one Canvas and one Random.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.data.TmpPixelContainer;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterPointillism implements FilterProcessInterface {

	private int mWidth;
	private int mHeight;
	private int mPixelsCount;
	/**
	 * Caller's pixel array, held by reference, with rows mWidth long and mWidth*mHeight entries;
	 * the code here reads it as the source of both background and dot colors.
	 */
	private int[] mWorkingInputPixels;

	/**
	 * One generator shared by all worker threads; java.util.Random is thread-safe, so concurrent
	 * nextInt calls need no extra locking.
	 */
	private Random mRnd;

	Bitmap mOutputBitmap;

	/**
	 * Canvas over mOutputBitmap, left null or unset when mInitialized is false; worker threads
	 * lock on it around each drawCircle.
	 */
	Canvas mOutputCanvas;

	/**
	 * Completion flags for the three bands of a pass; volatile so each worker's final write
	 * becomes visible to the spinning caller.
	 */
	public volatile boolean mThreadDone_1;
	public volatile boolean mThreadDone_2;
	public volatile boolean mThreadDone_3;
	
	// Brushes
	private int mBrush1Size;
	/**
	 * Per-pass radius, grid spacing and random jitter range, recomputed by setBrushes() on every
	 * processThread() call.
	 */
	private int mBrush1Step;
	private int mBrush1StepRandom;
	private int mBrush2Size;
	private int mBrush2Step;
	private int mBrush2StepRandom;
	private int mBrush3Size;
	private int mBrush3Step;
	private int mBrush3StepRandom;

	private int mShorterSide;

	/**
	 * Starts true; constructorSetup() clears it when the bitmap is immutable or the Canvas cannot
	 * be allocated, and processThread() then does nothing.
	 */
	private boolean mInitialized = true;
	
	/**
	 * True only after the six-argument constructor; process() then ignores its argument and uses
	 * the stored mBW, mBrushSize and mPointClose.
	 */
	private boolean mCommonProcess;
	private boolean mBW;
	private int mBrushSize;
	private boolean mPointClose;
	/**
	 * Set only by the six-argument constructor; when true, pointillism() narrows the random value
	 * and hue shifts, e.g. brush-2 value jitter of ±5 instead of ±10.
	 */
	private boolean mVideo;
	
	/**
	 * Leaves mVideo and mPointClose false; brush size, grayscale and pointclose then come from the
	 * FilterParameters passed to process().
	 */
	public FilterPointillism(int[] renderPixels, Bitmap outputBitmap, int w, int h){
		mWidth = w;
		mHeight = h;
		
		mWorkingInputPixels = renderPixels;
		
		mOutputBitmap = outputBitmap;

		// Initialize shared Memory pixels
		TmpPixelContainer.getInstance().initialize(mWidth, mHeight);
		
		// Constructor initializations
		constructorSetup();
		
		// Parameters are taken from process()
		mCommonProcess = false;
	}
	
	public FilterPointillism(int[] renderPixels, Bitmap outputBitmap, int w, int h, FilterParameters params, boolean video){
		mWidth = w;
		mHeight = h;
		
		mWorkingInputPixels = renderPixels;
		
		mOutputBitmap = outputBitmap;

		// Initialize shared Memory pixels
		TmpPixelContainer.getInstance().initialize(mWidth, mHeight);
		
		// Constructor initializations
		constructorSetup();
		
		// Take in account the parameters
		mVideo = video;
		// params is dereferenced without a check, so a null FilterParameters throws here.
		mBW = params.mBW;
		mBrushSize = params.mBrushSize;
		mPointClose = params.mPointClose;
		
		// Make sure process function knows we come from the common constructor
		mCommonProcess = true;
	}
	
	/**
	 * Requires TmpPixelContainer to be initialized for mWidth×mHeight first, because the grayscale
	 * conversion here writes mPixelsCount entries into its buffer.
	 */
	private void constructorSetup(){
		mPixelsCount = mWidth * mHeight;
		mRnd = new Random();

		// Get the shorter side of the image
		if (mWidth < mHeight){
			mShorterSide = mWidth;
		}
		else {
			mShorterSide = mHeight;
		}

		// Convert frame input buffer to grayscale.
		ColorFilter.convertToGrayColor(mWorkingInputPixels, TmpPixelContainer.getInstance().getPixels(), mPixelsCount, 0.25f, 0.60f, 0.15f);
		
		// Make sure the output bitmap is correctly initialized ...
		//  ... and avoid OutOfMemory exception from "new Canvas()"
		if (mOutputBitmap.isMutable()){
			// A Canvas can only wrap a mutable bitmap; an immutable one, or an OutOfMemoryError
			// while creating it, leaves the filter uninitialized instead of propagating.
			try {
				mOutputCanvas = new Canvas(mOutputBitmap);
			}
			catch (OutOfMemoryError e){
				mInitialized = false;
				mOutputCanvas = null;
			}
		}
		else {
			mInitialized = false;
		}
	}

	@Override
	public void process(FilterParameters p) {
		
		if (!mCommonProcess) {
			processThread(p.mBrushSize, p.mBW, p.mPointClose);
		}
		else {
			processThread(mBrushSize, mBW, mPointClose);
		}
	}
	
	/**
	 * Blocks the caller until every pass has drawn into mOutputBitmap: background fill, the
	 * brush-1 pass, then the brush-2 and brush-3 passes, each only when that brush is strictly
	 * smaller than the previous one.
	 */
	public void processThread(final int brushSize, final boolean bw, final boolean pointClose){

		if (!mInitialized)
			return;

		// Must run before the threads start, since their Runnables read the mBrush fields of this
		// instance.
		setBrushes(brushSize, pointClose);
		
		ColorSpaceHSV cHSV = new ColorSpaceHSV();
		
		// Prepare the "background" color
		if (bw) {
			// Grayscale with weights 0.25/0.60/0.15 into the scratch buffer, which then serves as
			// the background.
			ColorFilter.convertToGrayColor(mWorkingInputPixels, TmpPixelContainer.getInstance().getPixels(), mPixelsCount, 0.25f, 0.60f, 0.15f);
			
			// Without pointclose the gray background is darkened by scaling its HSV value by 0.53.
			if (!pointClose){
				for (int i=0; i < mPixelsCount; i++){
					cHSV.setRGB(TmpPixelContainer.getInstance().getPixels()[i]);
					cHSV.multiplyValue(0.53f);
					TmpPixelContainer.getInstance().getPixels()[i] = cHSV.getRGBfromHSV();
				}
			}
			
            // Overwrites the whole bitmap; the Canvas draws onto this same bitmap, so the
            // background must be in place before any dot thread starts.
            mOutputBitmap.setPixels(TmpPixelContainer.getInstance().getPixels(), 0, mWidth, 0, 0, mWidth, mHeight);
		}
		else {
			// Slightly fade the original bitmap
			
			if (pointClose){
				// No fading for pointclose
			    mOutputBitmap.setPixels(mWorkingInputPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			}
			else {
				
				// Colored background without pointclose: input scaled to 60% HSV value and staged
				// in the scratch buffer, leaving the input array untouched for pointillism() to
				// sample.
				for (int i=0; i < mPixelsCount; i++){
					cHSV.setRGB(mWorkingInputPixels[i]);
					cHSV.multiplyValue(0.6f);
					TmpPixelContainer.getInstance().getPixels()[i] = cHSV.getRGBfromHSV();
				}
			
                mOutputBitmap.setPixels(TmpPixelContainer.getInstance().getPixels(), 0, mWidth, 0, 0, mWidth, mHeight);
			}
		}
		
		// Use three threads for expensive pointillism() method
		mThreadDone_1 = false;
		// Flags are reset before any worker starts so the spin loop cannot see a stale true from
		// an earlier pass.
		mThreadDone_2 = false;
		mThreadDone_3 = false;

		// Bands split at integer thirds: for mHeight 1000 they are [0,333), [333,666) and
		// [666,1000), the last band taking any remainder.
		new Thread(
				new Runnable() {
					public void run() {
						pointillism(0, mHeight / 3, mBrush1Size, mBrush1Step, mBrush1StepRandom, bw);
						mThreadDone_1 = true;
					}
				}
				).start();
		
		new Thread(
				new Runnable() {
					public void run() {
						pointillism(mHeight / 3, (mHeight / 3) * 2, mBrush1Size, mBrush1Step, mBrush1StepRandom, bw);
						mThreadDone_2 = true;
					}
				}
				).start();
		
		// After this third start the caller busy-waits, with no sleep or join, until all three
		// flags are true.
		new Thread(
				new Runnable() {
					public void run() {
						pointillism((mHeight / 3) * 2, mHeight, mBrush1Size, mBrush1Step, mBrush1StepRandom, bw);
						mThreadDone_3 = true;
					}
				}
				).start();

		// Wait until all worker threads are done
		while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);

		// Finish down with brush2
		if (mBrush2Size < mBrush1Size){
			
			// Reached only when brush 2 is strictly smaller than brush 1; on a tiny image every
			// brush rounds to 1, so only the brush-1 pass is drawn.
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			mThreadDone_3 = false;
			
			new Thread(
					new Runnable() {
						public void run() {
							pointillism(0, mHeight / 3, mBrush2Size, mBrush2Step, mBrush2StepRandom, bw);
							mThreadDone_1 = true;
						}
					}
					).start();
			
			new Thread(
					new Runnable() {
						public void run() {
							pointillism(mHeight / 3, (mHeight / 3) * 2, mBrush2Size, mBrush2Step, mBrush2StepRandom, bw);
							mThreadDone_2 = true;
						}
					}
					).start();
			
			new Thread(
					new Runnable() {
						public void run() {
							pointillism((mHeight / 3) * 2, mHeight, mBrush2Size, mBrush2Step, mBrush2StepRandom, bw);
							mThreadDone_3 = true;
						}
					}
					).start();
			
			// Wait until all worker threads are done
			while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);
			
			// Finish down with brush3
			if (mBrush3Size < mBrush2Size){
				
				// Nested inside the brush-2 block, so the brush-3 pass never runs without the
				// brush-2 pass, and only when brush 3 is strictly smaller.
				mThreadDone_1 = false;
				mThreadDone_2 = false;
				mThreadDone_3 = false;
				
				new Thread(
						new Runnable() {
							public void run() {
								pointillism(0, mHeight / 3, mBrush3Size, mBrush3Step, mBrush3StepRandom, bw);
								mThreadDone_1 = true;
							}
						}
						).start();
				
				new Thread(
						new Runnable() {
							public void run() {
								pointillism(mHeight / 3, (mHeight / 3) * 2, mBrush3Size, mBrush3Step, mBrush3StepRandom, bw);
								mThreadDone_2 = true;
							}
						}
						).start();
				
				new Thread(
						new Runnable() {
							public void run() {
								pointillism((mHeight / 3) * 2, mHeight, mBrush3Size, mBrush3Step, mBrush3StepRandom, bw);
								mThreadDone_3 = true;
							}
						}
						).start();
				
				// Wait until all worker threads are done
				while (!mThreadDone_1 || !mThreadDone_2 || !mThreadDone_3);
			}
		}
	}

	/**
	 * Paints the pointillism effect for the rows between beginHeight and endHeight.
	 * For each randomly shifted grid point the colors of the similar surrounding
	 * pixels are averaged and a circle of that color is painted.
	 * 
	 * @param beginHeight first row
	 * @param endHeight row to stop before
	 * @param size brush size
	 * @param step grid step
	 * @param deviation range of the random shift of the grid point
	 * @param bw paint in grayscale
	 */
	private void pointillism(int beginHeight, int endHeight, int size, int step, int deviation, boolean bw) {

		int offset;
		// Centers the jitter: x2 = x + nextInt(deviation) - offset, so deviation 19 gives offset 9
		// and shifts of -9..+9; deviation must be positive or nextInt throws.
		offset = deviation >> 1;

        // Params and initializations for sliding average
        int sumR, sumG, sumB;
        int red, green, blue;
        int c, r, g, b;
        int avgRed, avgGreen, avgBlue;
        int average = 1;

        // Value shift for brush3 when points are close
        int lighten = 0;

        // Radius varies by up to a third below size: size 11 gives deltaSize 3 and radii 9..11;
        // for size 5 or less deltaSize is 1, nextInt(1) is 0 and the radius stays at size.
        int deltaSize = size / 3;
        if (deltaSize < 1)
        	deltaSize = 1;
        
        // The paints and HSV helper are created per call, so each worker thread owns its own; only
        // the Canvas and Random are shared.
        ColorSpaceHSV cHSV = new ColorSpaceHSV();
        Paint paint = new Paint();
        Paint paintSecond = new Paint();
        Paint paintThird = new Paint();
        
        PixelOperation pixelOperation = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);

		// The grid skips the image's first and last row, as the x loop skips the first and last
		// column.
		if (beginHeight == 0)
			beginHeight++;
		if (endHeight == mHeight)
			endHeight--;

		// Prepare pixel handling
		if (!pixelOperation.checkLinearArray()){
			// A failed check ends only this band's work; the caller's Runnable still sets its flag
			// afterwards.
			Log.e("ERR", "Not linear array!");
			return;
		}

			// The grid restarts at each band's first row, so dot rows follow each band's start
			// rather than one image-wide grid.
			for (int y = beginHeight; y < endHeight; y += step) {
				for (int x = 1; x < mWidth - 1; x += step) {

					int x2 = mRnd.nextInt(deviation) - offset;
					int y2 = mRnd.nextInt(deviation) - offset;

					x2 += x;
					y2 += y;

	                // The jittered point's pixel is the reference color for similarity and the
	                // first term of the average.
	                int p = pixelOperation.getSafePixel_LinearArray(x2, y2);
	                r = (p & 0xff0000) >> 16;
	                g = (p & 0xff00) >> 8;
	                b = p & 0xff;
	                red = r;
	                green = g;
	                blue = b;
	                sumR = r;
	                sumG = g;
	                sumB = b;

	                average = 1;
	                
	                // Samples a 4×4 grid at offsets -12, -4, 4 and 12, which excludes the point
	                // itself; a sample joins the average only if R, G and B each differ from the
	                // reference by less than 15. Example: reference (100,100,100) with samples
	                // (110,95,100) and (120,100,100) admits only the first, giving (105,97,100).
	                for (int i = -12; i <= 12; i += 8) {
	                    for (int j = -12; j <= 12; j += 8) {
	                    		
	                        c = pixelOperation.getSafePixel_LinearArray(x2 + i, y2 + j);
	                        r = (c & 0xff0000) >> 16;
	                        g = (c & 0xff00) >> 8;
	                        b = c & 0xff;

	                        if ( (Math.abs(red - r)<15 ) && (Math.abs(green - g)<15) && (Math.abs(blue - b)<15) ) {
	                            sumR += r;
	                            sumG += g;
	                            sumB += b;
	                            average++;
	                        }
	                    }
	                }

	                avgRed = sumR / average;
	                avgGreen = sumG / average;
	                avgBlue = sumB / average;
					
	                int avgPixelColor = 0;
	                	
	                	// Channels come from 8-bit masks, so each average already lies in 0..255
	                	// and these clamps only hold that range.
	                	avgRed = Math.min(avgRed, 255);
	                	avgRed = Math.max(avgRed, 0);
	
	                	avgGreen = Math.min(avgGreen, 255);
	                	avgGreen = Math.max(avgGreen, 0);
	
	                	avgBlue = Math.min(avgBlue, 255);
	                	avgBlue = Math.max(avgBlue, 0);
	                
	                if (bw) {
	                	// Same weights as the background conversion, e.g. (200,100,40) gives
	                	// 50+60+6 = 116.
	                	avgRed = (int) (avgRed * 0.25 + avgGreen * 0.6 + avgBlue * 0.15);
	                	avgRed = Math.min(avgRed, 255);
	                	avgRed = Math.max(avgRed, 0);
	                	avgGreen = avgRed;
	                	avgBlue = avgRed;
	                }

				
					// The branch is chosen by comparing the radius, not by pass number, so when
					// brush sizes coincide (all 1 on small images) every pass takes the brush-2
					// branch.
					if (size == mBrush2Size){
						
						// Reads the field mPointClose, set only by the six-argument constructor,
						// not the pointClose passed to processThread.
						if (mPointClose){
							lighten = 12;
						}
							
						if (!bw){

							cHSV.setRGB(avgRed, avgGreen, avgBlue);

							// Color brush-2 dots: value shift -10..+10 from nextInt(21), or -5..+5
							// for video, plus a hue shift of -14..+14.
							if (!mVideo)
								cHSV.addValue(-10 + mRnd.nextInt(21));
							else
								cHSV.addValue(-5 + mRnd.nextInt(11));
							
							cHSV.addHueRGB(-14 + mRnd.nextInt(29));
		
							avgPixelColor = cHSV.getRGBfromHSV();
		
							paint.setColor(avgPixelColor);
		
					        paintSecond.setColor(avgPixelColor);
					        paintThird.setColor(avgPixelColor);
					        
					        // The two extra paints are drawn only for brush 3, whose branch sets
					        // its own colors for them.
					        paintSecond.setAlpha(96);
					        paintThird.setAlpha(96);
						}
						else {
							
							cHSV.setRGB(avgRed, avgGreen, avgBlue);

							// Gray brush-2 dots change only value, by -16..+16 or -8..+8 for
							// video, so hue stays neutral.
							if (!mVideo)
								cHSV.addValue(-16 + mRnd.nextInt(33));
							else
								cHSV.addValue(-8 + mRnd.nextInt(17));

							avgPixelColor = cHSV.getRGBfromHSV();
		
							paint.setColor(avgPixelColor);
		
					        paintSecond.setColor(avgPixelColor);
					        paintThird.setColor(avgPixelColor);
					        
					        paintSecond.setAlpha(96);
					        paintThird.setAlpha(96);
						}
					}
					else if (size == mBrush3Size){
						
						if (mPointClose){
							// Lighten the color
							lighten = 18;
						}
						
						if (!bw){

							cHSV.setRGB(avgRed, avgGreen, avgBlue);

							// Brush-3 value shift is -18..+18 (-10..+10 for video) plus lighten,
							// followed by a hue shift of -18..+18.
							if (!mVideo)
								cHSV.addValue(mRnd.nextInt(37) - 18 + lighten);
							else
								cHSV.addValue(mRnd.nextInt(21) - 10 + lighten);

							cHSV.addHueRGB(-18 + mRnd.nextInt(37));
		
							avgPixelColor = cHSV.getRGBfromHSV();
		
							paint.setColor(avgPixelColor);
		
							// The satellite colors derive from the main one: +9 value for
							// paintSecond, then -22 from that (net -13) for paintThird, each with
							// a further hue shift of -4..+4.
							cHSV.addValue(9);
							cHSV.addHueRGB(-4 + mRnd.nextInt(9));
							paintSecond.setColor(cHSV.getRGBfromHSV());
					        
							cHSV.addValue(-22);
							cHSV.addHueRGB(-4 + mRnd.nextInt(9));
							paintThird.setColor(cHSV.getRGBfromHSV());
						}
						else {

							cHSV.setRGB(avgRed, avgGreen, avgBlue);

							if (!mVideo)
								cHSV.addValue(mRnd.nextInt(51) - 25 + lighten);
							else
								cHSV.addValue(mRnd.nextInt(29) - 14 + lighten);

							avgPixelColor = cHSV.getRGBfromHSV();
		
							paint.setColor(avgPixelColor);
		
							cHSV.addValue(9);
							paintSecond.setColor(cHSV.getRGBfromHSV());
					        
							cHSV.addValue(-22);
							paintThird.setColor(cHSV.getRGBfromHSV());
						}
					}
					else {

						// Darken the color
						cHSV.setRGB(avgRed, avgGreen, avgBlue);
						// Dots of any other size are always darkened: nextInt(10) gives 0..9, so
						// value shifts by -20..-11.
						cHSV.addValue(-20 + mRnd.nextInt(10));
		    			avgPixelColor = cHSV.getRGBfromHSV();
					
				        paint.setColor(avgPixelColor);
				        paintSecond.setColor(avgPixelColor);
				        paintThird.setColor(avgPixelColor);
				        
				        paintSecond.setAlpha(96);
				        paintThird.setAlpha(96);
					}
					
					
			        // Alphas are set after the colors because setColor replaces the alpha; brush-2
			        // main dots get 224, brush 3 gets 208 with 192 for its satellites.
			        if (size == mBrush2Size) {
			        		paint.setAlpha(224);
			        }
			        
			        if (size == mBrush3Size){
			        		paint.setAlpha(208);
			        		paintSecond.setAlpha(192);
			        		paintThird.setAlpha(192);
			        }
			        
			        int realSize = size - mRnd.nextInt(deltaSize);
			        if (realSize < 1)
			        	realSize = 1;
			        
			        //
					// Paint the main circle
			        //
			        synchronized (mOutputCanvas) {
			        	// Each draw holds the Canvas lock because three threads share it; dots
			        	// near band edges spill into neighboring bands, and thread timing decides
			        	// which lands on top.
			        	mOutputCanvas.drawCircle(x2, y2, realSize, paint);
			        }

					// Brush3 paints two additional smaller circles
			        if (size == mBrush3Size){

			        		// Set the smaller size
			        		realSize = (int) ((size - mRnd.nextInt(deltaSize)) / 1.5f);
			        		// The satellite radius is the main formula divided by 1.5 and
			        		// truncated, e.g. size 5 gives 5/1.5 = 3.
			        		if (realSize < 1)
			        			realSize = 1;
			        		
			        		// Set the pointer position (value)
			        		int x3 = mRnd.nextInt(size) + x2;
			        		// The first satellite lies 0..size-1 right of and below the center;
			        		// the second uses the same range to the left and above.
			        		int y3 = mRnd.nextInt(size) + y2;
			        			        	
			        	    synchronized (mOutputCanvas) {
			        	    	mOutputCanvas.drawCircle(x3, y3, realSize, paintThird);
			        	    }
			        	    
			        	    
			        		// Set the smaller size
			        		realSize = (int) ((size - mRnd.nextInt(deltaSize)) / 1.5f);
			        		if (realSize < 1)
			        			realSize = 1;
			        		
			        		// Set the pointer position (value)
			        		x3 = x2 - mRnd.nextInt(size);
			        		y3 = y2 - mRnd.nextInt(size);
			        			        	
			        	    synchronized (mOutputCanvas) {
			        	    	mOutputCanvas.drawCircle(x3, y3, realSize, paintSecond);
			        	    }
			        }
				}
			}
	}

	/**
	 * Scales all three brushes from mShorterSide; lower-numbered brushes are larger, and the
	 * spacing and jitter widen when pointClose is false.
	 */
	private void setBrushes(int brushSize, boolean pointClose){
		
		float divider = 1.0f;
		
		// brushSize 1, 2 and 4 select their own dividers; any other value, including 3, uses 110,
		// and a larger divider gives smaller brushes.
		switch (brushSize){
		case 1:
			divider = 170.0f;
			break;
		case 2:
			divider = 140.0f;
			break;
		case 4:
			divider = 80.0f;
			break;
		default:
			divider = 110.0f;
			break;
		}
		
		float real_div;
		float real_div_2;
		float real_div_3;

		// Example for shorter side 1080 and brushSize 3: real_div 9.82, brush 1 size 11 step 19
		// jitter 19, brush 2 size 8 step 15, brush 3 size 5 step 12.
		real_div = (mShorterSide / divider);
		// Clamped so images shorter than the divider still get every brush size and jitter of at
		// least 1.
		if (real_div < 1.0f){
			real_div = 1.0f;
		}
		real_div_2 = real_div;
		real_div_3 = real_div;
	
		mBrush1Size = Math.round(1.15f * real_div);
		mBrush1Step = Math.round(1.90f * real_div);
		mBrush1StepRandom = Math.round(1.9f * real_div);

		mBrush2Size = Math.round(0.80f * real_div_2);
		mBrush2Step = Math.round(1.50f * real_div_2);
		mBrush2StepRandom = Math.round(1.50f * real_div_2);

		mBrush3Size = Math.round(0.55f * real_div_3);
		mBrush3Step = Math.round(1.25f * real_div_3);
		mBrush3StepRandom = Math.round(1.25f * real_div_3);

		// Without pointclose spacing and jitter grow; in the 1080 example brush 1 step 19 becomes
		// (int)31.35 = 31 with jitter 57, brush 2 step 20 with jitter 37, brush 3 step 14 with
		// jitter 24.
		if (!pointClose){
			mBrush1Step = (int) ((float) (mBrush1Step) * 1.65f);
			mBrush1StepRandom = mBrush1StepRandom * 3;

			mBrush2Step = (int) ((float) (mBrush2Step) * 1.35f);
			mBrush2StepRandom = (int) ((float) (mBrush2StepRandom) * 2.5f);

			mBrush3Step = (int) ((float) (mBrush3Step) * 1.18f);
			mBrush3StepRandom = mBrush3StepRandom * 2;
		}
	}
}
