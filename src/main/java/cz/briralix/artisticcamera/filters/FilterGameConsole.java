/*
 * Turns the image into square blocks of a few flat colors, chosen from each block's intensity.
 * gameConsole handles one band of rows: it fixes the block size, snaps the band to block
 * boundaries, then reads one intensity per block from the input PixelOperation and paints the
 * block through the output one. process(size, variant, preview) runs three bands on their own
 * threads and waits for all of them, while processFilterInThreads lets an outside scheduler pass
 * its own band with the stored settings.
 */
package cz.briralix.artisticcamera.filters;

import android.util.Log;

import cz.briralix.artisticcamera.datatypes.EnumPreviewSize;
import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.filters.interfaces.FilterThreadProcessSimpleInterface;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.PixelOperation;

public class FilterGameConsole implements  FilterProcessInterface, FilterThreadProcessSimpleInterface {
	
	volatile public boolean mThreadDone_1;
	volatile public boolean mThreadDone_2;
	volatile public boolean mThreadDone_3;
	
	private int mWidth;
	private int mHeight;
	
	private int[] mWorkingInputPixels;
	private int[] mWorkingOutputPixels;
	/**
	 * Both wrap the pixel arrays with the full width and height; gameConsole addresses them by
	 * column i and row j.
	 */
	private PixelOperation mPixelOperationIn;
	private PixelOperation mPixelOperationOut;
	
	private int mSize;
	private int mVariant;
	
	private boolean mVideo;
	
	/**
	 * Set only by the constructor that takes FilterParameters; without it the threaded entry
	 * points log and return.
	 */
	private boolean mCommonProcess;
	
	/** Constructor for processing with parameters passed to process(). <br>
	 */
	public FilterGameConsole(int[] inputPixels, int[] outputPixels, int width, int height) {

		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
	
		mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
		mPixelOperationOut = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
		
		mVideo = false;
		mCommonProcess = false;
	}
	
	/** Constructor for processing filter in threads <br>
	 * */
	public FilterGameConsole(int[] inputPixels, int[] outputPixels, int width, int height, FilterParameters filterParameters, boolean video) {
		mWidth = width;
		mHeight = height;

		mWorkingInputPixels = inputPixels;
		mWorkingOutputPixels = outputPixels;
		mPixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
		mPixelOperationOut = new PixelOperation(mWorkingOutputPixels, mWidth, mHeight);
		mSize = filterParameters.mPixelSize;
		mVariant = filterParameters.mVariant;
		mVideo = video;
		mCommonProcess = true;
	}
	
	/**
	 * Every shown caller passes preview false, so the block size is always scaled by the preview
	 * divider.
	 */
	@Override
	public void process(FilterParameters filterParameters) {
		
		if (!mCommonProcess)
			process(filterParameters.mPixelSize, filterParameters.mVariant, false);
		else 
			process(mSize, mVariant, false);
	}
	
	// Process in 3 threads
	public void process(final int size, final int variant, final boolean preview) {
		
		// Processing in 3 threads
		mThreadDone_1 = false;
		mThreadDone_2 = false;
		mThreadDone_3 = false;
		
		// Rows are split by integer division: for mHeight 100 the bands are [0,33), [33,66) and
		// [66,100), and the method returns only after all three done flags are true.
		Thread myThread = new Thread(new Runnable() {
		     @Override
		     public void run() {
		    	 int startPoint = 0;
		     	 int endPoint = mHeight / 3;
		     	 gameConsole(startPoint, endPoint, size, variant, preview);
		     	 mThreadDone_1 = true;
		     }
		});
		myThread.start();
		Thread myThread2 = new Thread(new Runnable() {
		     @Override
		     public void run() {
		     	int startPoint = mHeight/3;
		     	int endPoint = mHeight/3*2;
		     	gameConsole(startPoint, endPoint, size, variant, preview);
		     	mThreadDone_2 = true;
		     }
		});
		myThread2.start();
		Thread myThread3 = new Thread(new Runnable() {
		     @Override
		     public void run() {
	     
         	int startPoint = mHeight/3*2;
         	int endPoint = mHeight;
         	gameConsole(startPoint, endPoint, size, variant, preview);
         	mThreadDone_3 = true;
		     }
		});
		myThread3.start();
		
		while(true) {
			if (mThreadDone_1 == true && mThreadDone_2 == true && mThreadDone_3 == true)
				break;
		}
	}

	@Override
	public void processFilterInThreadsPreProcess() {
		
		if (!mCommonProcess) {
			Log.e("FilterGameConsole", "Common process not enabled!");
			return;
		}
	}

	@Override
	public void processFilterInThreads(int startPoint, int endPoint) {
		
		if (!mCommonProcess) {
			Log.e("FilterGameConsole", "Common process not enabled!");
			return;
		}
		
		gameConsole(startPoint, endPoint, mSize, mVariant, false);
	}
	@Override
	public void processFilterInThreadsPostProcess() {

		if (!mCommonProcess) {
			Log.e("FilterGameConsole", "Common process not enabled!");
			return;
		}
	}
	
	// Game console filter related
	private void gameConsole(int startPoint, int endPoint, int size, int variant, boolean preview) {

		int blockSize;
		switch (size) {
			case 1:
				blockSize = 2; // Small size
				break;
			case 3:
				blockSize = 4;
				break;
			default:
				blockSize = 3;
				break;
		}
			
		// Outside preview the block size is multiplied by the divider Image reports for the HALF
		// preview size, e.g. size 3 with a divider of 2 gives 8-pixel blocks.
		if (!preview)
			blockSize = blockSize * Image.getInstance().getPreviewDivider(EnumPreviewSize.HALF);
		
		// Start is rounded down to a block boundary, and end is rounded down and then pushed one
		// block further, so no band cuts a block. With block 4, band [33,66) becomes [32,68), and
		// its block at row 32 is also the last block of [0,33), which becomes [0,36); both write
		// the same colors there, because each reads only the input. End can also pass mHeight: 100
		// becomes 104.
		startPoint = startPoint / blockSize * blockSize;
		endPoint = ((endPoint / blockSize) * blockSize + blockSize);

		// If either wrapper reports a non-linear array, this band is not written.
		if (!mPixelOperationIn.checkLinearArray()) {
			Log.e("ERR","Not linear array!");
			return;
		}
			
		if (!mPixelOperationOut.checkLinearArray()) {
			Log.e("ERR","Not linear array!");
			return;
		}
		
			
		// Variants 1 and 2 use four flat colors, and variant 3 uses four colors plus three mixed
		// steps; any other variant runs the gray loops but writes nothing.
		if ((variant == 2) || (variant == 1)) {

			// Color
			for (int j = startPoint; j < endPoint; j=j+blockSize) {
	
				for (int i = 0; i < mWidth; i=i+blockSize) {
	
					// Variant 2 uses thresholds 68, 118 and 180; variant 1 uses 75, 126 and 190
					// with its own four colors.
					if (variant != 1){
						int intensity  = mPixelOperationIn.getSafeIntensityColor_LinearArray(i, j, blockSize, blockSize);
						if (intensity < 68) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF0F380F);
	
						} else if (intensity < 118) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF306230);
	
						} else if (intensity < 180) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF8BAC0F);
	
						} else {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFFAACC10);
						}
					} else {
						int intensity = mPixelOperationIn.getSafeIntensityColor_LinearArray(i, j, blockSize, blockSize);
	
						if (intensity < 75) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF09090B);
	
						} else if (intensity < 126) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF044B62);
	
						} else if (intensity < 190) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF54A2AB);
	
						} else {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFFE3E4CD);
						}
					}
	
				}
			}
		} else {
	
			// Integer half of the block: a block of 3 gives 1, so on odd sizes the two corner
			// squares cover less than half the block.
			int halfBlock = blockSize / 2;
			// Gray
			for (int j = startPoint; j < endPoint; j=j+blockSize) {
	
				for (int i = 0; i < mWidth; i=i+blockSize) {
	
					if (variant  == 3) {
						
						int intensity = mPixelOperationIn.getSafeIntensityColor_LinearArray(i, j, blockSize, blockSize);
						
						if (intensity < 43) {
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF1f1f1f);
							
						} else if (intensity < 72) {
							// Mixed step between two levels: the block is first filled with the
							// darker color, then the squares of side halfBlock at (i, j +
							// halfBlock) and (i + halfBlock, j) get the lighter one, forming a
							// diagonal pair.
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF1f1f1f);
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j + halfBlock, halfBlock, halfBlock, 0xFF4D533C);
							mPixelOperationOut.setSafeRectangle_LinearArray(i + halfBlock, j, halfBlock, halfBlock, 0xFF4D533C);
							
						} else if (intensity < 113) {							
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF4D533C);
							
						} else if (intensity < 142) {
							
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF4D533C);
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j + halfBlock, halfBlock, halfBlock, 0xFF8B956D);
							mPixelOperationOut.setSafeRectangle_LinearArray(i + halfBlock, j, halfBlock, halfBlock, 0xFF8B956D);
	
						} else if (intensity < 183) {							
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF8B956D);
							
						} else if (intensity < 212) {							
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFF8B956D);
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j + halfBlock, halfBlock, halfBlock, 0xFFC4CFA1);
							mPixelOperationOut.setSafeRectangle_LinearArray(i + halfBlock, j, halfBlock, halfBlock, 0xFFC4CFA1);
												
						} else {
																			
							mPixelOperationOut.setSafeRectangle_LinearArray(i, j, blockSize, blockSize, 0xFFC4CFA1);
						}
					}
				}
			}
		}
	}
}
