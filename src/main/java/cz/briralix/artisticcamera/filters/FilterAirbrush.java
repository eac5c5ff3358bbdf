/*
 * Paints an airbrush look by copying the input image to the output and then stamping three passes
 * of round, randomly textured brushes onto the output, each pass smaller and denser than the last.
 * Every process call first rebuilds the 28 brush masks in generateBrushes and then derives sizes,
 * grid steps and jitter from the image's shorter side in setBrushes. After that, airbrush walks a
 * jittered grid over the input, and drawBrush darkens a hue-shifted sample colour through the
 * chosen mask. processThread runs each pass as two row bands on two threads and waits on the
 * volatile flags before it starts the next pass. If the temporary buffer could not be allocated,
 * mInitialized is false and nothing is drawn.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterAirbrush implements FilterProcessInterface{

	/**
	 * Number of brush masks; mask n is n*BRUSH_MULTI+BRUSH_ADD pixels square, so sizes run from 3
	 * for mask 0 to 57 for mask 27.
	 */
	private final int BRUSHES = 28;
	private final int BRUSH_MULTI = 2;
	private final int BRUSH_ADD = 3;
	private final int LAYERS = 5;

	private int mBrush1Size;
	private int mBrush2Size;
	private int mBrush3Size;
	private int mBrush1Step;
	private int mBrush2Step;
	private int mBrush3Step;
	private int mBrush1StepRandom;
	private int mBrush2StepRandom;
	private int mBrush3StepRandom;

	private int mShorterSide;
	
	/**
	 * Stays true unless the temporary buffer allocation throws OutOfMemoryError; generateBrushes
	 * and both process methods then skip their work.
	 */
	private boolean mInitialized = true;

	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;

	private int mWidth;
	private int mHeight;
	private int mPixelsCount;

	private boolean mCommonProcess;
	private int mBrushSize;

	/**
	 * Scratch buffer for the brush blur, at least 59*59 ints, so it always holds the largest 57x57
	 * mask.
	 */
	private int[] mTemporaryPixels = null;
	
	// Threads
	public volatile boolean mThreadDone_1;
	/**
	 * Completion flags for the two worker threads; processThread spins on them and resets them
	 * between passes.
	 */
	public volatile boolean mThreadDone_2;

	private Brush[] mBrushes;

	public FilterAirbrush(int[] input, int[] output, int width, int height) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = input;
		mWorkingOutputPixels = output;
		
		constructorSetup();

		mCommonProcess = false;
	}

	/**
	 * Stores params.mBrushSize and sets mCommonProcess, so process(FilterParameters) later uses
	 * this stored size instead of the size in the params it is given.
	 */
	public FilterAirbrush(int[] input, int[] output, int width, int height, FilterParameters params) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = input;
		mWorkingOutputPixels = output;

		constructorSetup();

		mBrushSize = params.mBrushSize;

		mCommonProcess = true;
	}
	
	private void constructorSetup() {
		mPixelsCount = mWidth * mHeight; 
		
		if (mWidth < mHeight) {
			mShorterSide = mWidth;
		} else {
			mShorterSide = mHeight;
		}
	
		try {
		    if (mPixelsCount < 59*59)
			    mTemporaryPixels = new int[59*59];
		    else
			    mTemporaryPixels = new int[mPixelsCount];
		} catch (OutOfMemoryError e) {
		    mInitialized = false;
		    mTemporaryPixels = null;
		}
	}

	/**
	 * Runs all three passes on the calling thread over the full height, with the largest brush
	 * first so the finer passes paint over it.
	 */
	public void process(int brushSize, boolean fastMode) {

		// Generate Brushes
		generateBrushes();

		// Set proper brush
		setBrushes(brushSize);

		if (mInitialized) {
			setOutput();
			airbrush(0, mHeight, fastMode, mBrush1Size, mBrush1Step, mBrush1StepRandom);
			airbrush(0, mHeight, fastMode, mBrush2Size, mBrush2Step, mBrush2StepRandom);
			airbrush(0, mHeight, fastMode, mBrush3Size, mBrush3Step, mBrush3StepRandom);
		}
	}

	/**
	 * Always calls processThread with fastMode off; the brush size comes from the argument unless
	 * the params constructor stored one.
	 */
	public void process(FilterParameters params) {
		if (!mCommonProcess) {
			processThread(params.mBrushSize, false);
		} else {
			processThread(mBrushSize, false);
		}
	}

	public void processThread(int brushSize, boolean fastMode) {

		// Generate Brushes
		generateBrushes();

		// Set proper brush
		setBrushes(brushSize);

		if (mInitialized) {
			setOutput();

			// Each pass uses two bands. The first band is rows 0 to a split row; the second starts
			// half a step past that split and runs to the end. The split is at mHeight/2 for pass
			// 1, 80 rows above it for pass 2 and 80 rows below it for pass 3.
			mThreadDone_1 = false;
			mThreadDone_2 = false;
			new Thread(new Runnable() {
				public void run() {
					airbrush(0, (mHeight/2), fastMode, mBrush1Size, mBrush1Step, mBrush1StepRandom);
					mThreadDone_1 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					airbrush((mHeight/2)+(mBrush1Step/2), mHeight, fastMode, mBrush1Size, mBrush1Step, mBrush1StepRandom);
					mThreadDone_2 = true;
				}
			}).start();

			// Busy-waits until both threads of this pass finish, so a finer pass never starts
			// before the coarser one has painted.
			while (!mThreadDone_1 || !mThreadDone_2) {}
			mThreadDone_1 = false;
			mThreadDone_2 = false;


			new Thread(new Runnable() {
				public void run() {
					airbrush(0, (mHeight/2)-80, fastMode, mBrush2Size, mBrush2Step, mBrush2StepRandom);
					mThreadDone_1 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					airbrush(((mHeight/2)-80)+(mBrush2Step/2), mHeight, fastMode, mBrush2Size, mBrush2Step, mBrush2StepRandom);
					mThreadDone_2 = true;
				}
			}).start();

			while (!mThreadDone_1 || !mThreadDone_2) {}
			mThreadDone_1 = false;
			mThreadDone_2 = false;


			new Thread(new Runnable() {
				public void run() {
					airbrush(0, (mHeight/2)+80, fastMode, mBrush3Size, mBrush3Step, mBrush3StepRandom);
					mThreadDone_1 = true;
				}
			}).start();

			new Thread(new Runnable() {
				public void run() {
					airbrush(((mHeight/2)+80)+(mBrush3Step/2), mHeight, fastMode, mBrush3Size, mBrush3Step, mBrush3StepRandom);
					mThreadDone_2 = true;
				}
			}).start();

			while (!mThreadDone_1 || !mThreadDone_2) {}
		}
	}

	private void setOutput() {
		System.arraycopy(mWorkingInputPixels, 0, mWorkingOutputPixels, 0, mPixelsCount);
	}

	/**
	 * Paints rows startY+1 up to endY of the output. Colours and grey levels are always sampled
	 * from the unmodified input, so earlier passes do not affect what later passes sample.
	 */
	private void airbrush(int startY, int endY, boolean fastMode, int brushSize, int brushStep, int brushStepRandom) {

		final int brushAddStepRand = brushStepRandom / 2;
		final int brushSizeRand = brushSize / 2;

		final int step = brushStep;
		final int size = brushSize;

		ColorSpaceHSV hsvSpace = new ColorSpaceHSV();
		int diffSize;
		Random rand = new Random();
		Paint p = new Paint();
		int neighborColor;
		int neighborColorGrey;
		int grey;
		int searchingRadius;
		int searchingStep;
		PixelOperation gridInputObj;
		PixelOperation gridOutputObj;

		// diffSize is used as a nextInt bound, so it must be at least 1.
		if (brushSizeRand < 1) {
			diffSize = 1;
		} else {
			diffSize = brushSizeRand;
		}

		// Both settings give nine samples at offsets -r, 0 and r on each axis, including the
		// centre itself again; fast mode only pulls them closer.
		searchingRadius = 6;
		searchingStep = 6;

		if (fastMode) {
			searchingRadius = 3;
			searchingStep = 3;
		} 

		// Wrap pixel arrays
		gridInputObj = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
		gridOutputObj = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
		
		if (!gridInputObj.checkLinearArray()) {
			Log.e("ERR", "Not linear array!");
			return;
		}

		if (!gridOutputObj.checkLinearArray()) {
			Log.e("ERR", "Not linear array!");
			return;
		}
		
		for (int y = startY+1; y < endY; y+=step) {
			for (int x = 0; x < mWidth; x+=step) {

				// Jitters each grid point by -brushStepRandom/2 to about +brushStepRandom/2;
				// nextInt needs brushStepRandom > 0, which setBrushes ensures because entireSize
				// is at least 1.
				int xi = x + (rand.nextInt(brushStepRandom) - brushAddStepRand);
				int yi = y + (rand.nextInt(brushStepRandom) - brushAddStepRand);

				int color = gridInputObj.getSafePixel_LinearArray(xi, yi);
				int colorRed = ColorFilter.getRedComponent(color);
				int colorGreen = ColorFilter.getGreenComponent(color);
				int colorBlue = ColorFilter.getBlueComponent(color);

				// Weighted luminance of the sampled pixel, using 30% red, 50% green and 20% blue.
				int grey_i = (int)((colorRed * 0.3) + (colorGreen * 0.5) + (colorBlue * 0.2));

				int countMedian = 1;
				int sumMedian = grey_i;

				// Average grey of similar neighbours; the brush color is the hue-shifted last neighbour
				for (int ty = -searchingRadius; ty <= searchingRadius; ty+=searchingStep) {
					for (int tx = -searchingRadius; tx <= searchingRadius; tx+=searchingStep) {

						neighborColor = gridInputObj.getSafePixel_LinearArray(xi+tx, yi+ty);
							
						int colorRed_i = ColorFilter.getRedComponent(neighborColor);
						int colorGreen_i = ColorFilter.getGreenComponent(neighborColor);
						int colorBlue_i = ColorFilter.getBlueComponent(neighborColor);

						// Set RGB values
						hsvSpace.setRGB(colorRed_i, colorGreen_i, colorBlue_i);

						// Shift hue randomly
						int rotate_value = rand.nextInt(25) - 12;
						hsvSpace.addHueRGB(rotate_value);
						color = hsvSpace.getRGBfromHSV();

						// Count average grey color
						neighborColorGrey = (int)((colorRed_i * 0.3) + (colorGreen_i * 0.5) + (colorBlue_i * 0.2));

						// Only neighbours within 15 grey levels of the centre are averaged, so
						// edges do not blur the grey used for shading.
						if (Math.abs(grey_i - neighborColorGrey) < 15) {
							sumMedian += neighborColorGrey;
							countMedian++;
						}
					}
				}

				grey = sumMedian / countMedian;
				grey = Math.max(Math.min(grey, 255), 0);

				// Picks mask index (size + rand[0, diffSize))/2. For example, a size of 38 with
				// diffSize 19 gives 19 to 28, and drawBrush clamps 28 down to 27.
				drawBrush(gridOutputObj, xi, yi, (size + rand.nextInt(diffSize)) / 2, color, grey);


			}
		}
	}

	/**
	 * Stamps mask number size, centred on (x, y), onto surface. Only mask pixels brighter than
	 * 0.35 are written, and each one replaces the target with the colour scaled by mult; pixels
	 * outside the image are handled by setSafePixel_LinearArray.
	 */
	private void drawBrush(PixelOperation surface, int x, int y, int size, int color, int grey) {

		if (size >= BRUSHES) {
			Log.e("FilterCharcoal", "[drawBrush] SIZE! " + String.valueOf(size));
			size = BRUSHES - 1;
		}
		
		float intens = 0;
		int sideSpace = (mBrushes[size].mSize -1)/2;
		// Darker samples give a larger alpha and so a darker stroke. Grey 0 with full intensity
		// gives mult ≈ 1 - 1/4.58 ≈ 0.78, turning a red of 200 into 156; grey 255 leaves the
		// colour unchanged.
		float alpha = (float)(255 - grey) / 255.0f;
		float mixing = 255.0f / 255.0f;

		int c;
		int newRed, newGreen, newBlue;
		float mult;

		for (int yy = -sideSpace; yy <= sideSpace; yy++) {
			for (int xx = -sideSpace; xx <= sideSpace; xx++) {
				intens = (float)mBrushes[size].get(xx+sideSpace, yy+sideSpace) / 255.0f;
				if (intens > 0.35f) {

					// Red, Green, Blue
					mult = 1.0f - (alpha * intens * mixing) / 4.5833335f;

					// New color
					c = color;
					newRed 		= (int)(((c & 0x00FF0000) >> 16) 	* mult);
					newGreen 	= (int)(((c & 0x0000FF00) >> 8) 	* mult);
					newBlue 	= (int)(((c & 0x000000FF)) 			* mult);		

					surface.setSafePixel_LinearArray(xx+x, yy+y, Color.rgb(newRed, newGreen, newBlue));
				}
			}
		}
	}

	/**
	 * Scale 1, 2, 4 and any other value divide the shorter side by 42, 34, 18 and 26. For example,
	 * 1080 at scale 2 gives 31.76, so pass 1 gets size 38, step 25 and jitter 19, and pass 3 gets
	 * size 19, step 10 and jitter 6.
	 */
	private void setBrushes(int scale) {
		float entireSize = 0.0f;

		final int FINE = 42;
		final int NORMAL = 34;
		final int COARSE = 26;
		final int COARSE_WORK = 18;

		switch(scale) {
		case 1:
			entireSize = (float)mShorterSide / (float)FINE;
			break;

		case 2:
			entireSize = (float)mShorterSide / (float)NORMAL;
			break;

		case 4:
			entireSize = (float)mShorterSide / (float)COARSE_WORK;
			break;

		default:
			entireSize = (float)mShorterSide / (float)COARSE;
			break;
		}

		// A floor of 1 keeps the rounded sizes and jitters non-negative on tiny images; the later
		// max(...,1) calls keep the nextInt bounds and steps above zero.
		if (entireSize < 1) {
			entireSize = 1;
		}

		mBrush1Size = Math.round(entireSize * 1.2f);
		mBrush1Step = Math.round(entireSize * 0.8f);
		mBrush1StepRandom = Math.round(entireSize * 0.6f);

		mBrush2Size = Math.round(entireSize * 0.9f);
		mBrush2Step = Math.round(entireSize * 0.6f);
		mBrush2StepRandom = Math.max(Math.round(entireSize * 0.4f), 1);

		mBrush3Size = Math.round(entireSize * 0.6f);
		mBrush3Step = Math.max(Math.round(entireSize * 0.3f), 1);
		mBrush3StepRandom = Math.max(Math.round(entireSize * 0.2f), 1);
	}


	/**
	 * Rebuilds all masks with new random texture on every call. Each mask is built in three steps:
	 * noise, then a circular falloff, then a blur.
	 */
	private void generateBrushes() {
		if (!mInitialized) {
			return;
		}
		int size;
		float intens;

		// create brush array
		mBrushes = new Brush[BRUSHES];
		Random rand = new Random();
		int center;
		float distance;
		int value;
		int sum;

		if (mBrushes != null) {

			// loop for all Brushes
			for (int brushNo = 0; brushNo < BRUSHES; brushNo++) {

				// estimate size
				size = (brushNo*BRUSH_MULTI) + BRUSH_ADD;

				// Masks have odd sizes, so center is the exact middle pixel and also the circle's
				// radius.
				center = (size-1)/2;

				// create array
				mBrushes[brushNo] = new Brush(size);
				if (mBrushes[brushNo] == null) {
					mInitialized = false;
					return;
				}

				// =================================
				// 1. Create init brush - fill with random numbers
				for (int y = 1; y < size-1; y+=2)
					for (int x = 1; x < size-1; x+=2) {
						value = rand.nextInt(200) + 25;
						// Quantises the value 25..224 down to a multiple of 16 (16..224). The 2x2
						// offsets below then give each cell a slight grain; row and column 0 are
						// left at zero.
						value = (value / 16) * 16;

						mBrushes[brushNo].set(x+0, y+0, (value + 4));
						mBrushes[brushNo].set(x+1, y+0, (value - 6));
						mBrushes[brushNo].set(x+0, y+1, (value + 7));
						mBrushes[brushNo].set(x+1, y+1, (value - 5));
					}

				// =================================
				// 2. Create ellipse from brush 
				for (int y = 0; y < size; y++)
					for (int x = 0; x < size; x++) {
						distance = (float)Math.sqrt(Math.abs(x-center)*Math.abs(x-center) + 
								Math.abs(y-center)*Math.abs(y-center));

						if (distance > (float)center) 
							mBrushes[brushNo].set(x, y, 0);
						else {
							// Intensity is full near the middle and falls to 0.2 at the rim,
							// because 1.2 minus the normalised distance is capped at 1.
							intens = Math.min(1.2f - distance / (float)center, 1.0f);

							mBrushes[brushNo].set(x, y, (int)(mBrushes[brushNo].get(x, y) * intens));
						}

					}

				// =================================
				// 3. Blur ellipse
				for (int y = 0; y < size; y++)
					for (int x = 0; x < size; x++) {
						// blur
						sum = (4 * mBrushes[brushNo].get(x, y)) + 
								(2 * mBrushes[brushNo].get(x-1, y)) + (2 * mBrushes[brushNo].get(x+1, y)) + 
								(2 * mBrushes[brushNo].get(x, y-1)) + (2 * mBrushes[brushNo].get(x, y+1)) +
								mBrushes[brushNo].get(x-1, y-1) + mBrushes[brushNo].get(x+1, y-1) + 
								mBrushes[brushNo].get(x-1, y+1) + mBrushes[brushNo].get(x+1, y+1);
						// The 4/2/1 weights sum to 16, so this is a 3x3 weighted average; get
						// returns 0 outside the mask, which softens the border.
						sum = sum / 16;
						sum = Math.max(Math.min(sum, 255), 0);

						// Writes to the scratch buffer rather than the mask, so every blurred
						// value is computed from unblurred neighbours.
						mTemporaryPixels[x + (y * size)] = sum;
					}

				// copy data
				for (int y = 0; y < size; y++)
					for (int x = 0; x < size; x++) 
						mBrushes[brushNo].set(x, y, mTemporaryPixels[x + (y * size)]);	
			}

		} else {
			mInitialized = false;
		}
	}

	/**
	 * Square intensity mask stored as mData[x][y]; out-of-range set calls are ignored and get
	 * returns 0.
	 */
	private class Brush {
		private int[][] mData;
		private int mSize;

		private void set(int x, int y, int color) {
			if ((x >= 0) && (y >= 0) && (x < mSize) && (y < mSize)) {
				mData[x][y] = color;
			}
		}

		private int get(int x, int y) {
			if ((x >= 0) && (y >= 0) && (x < mSize) && (y < mSize))
				return mData[x][y];
			else
				return 0;
		}

		private Brush(int size) {
			mSize = size;
			mData = new int[mSize][mSize];

			for (int x = 0; x < mSize; x++)
				for (int y = 0; y < mSize; y++)
					mData[x][y] = 0;
		}
	}


}
