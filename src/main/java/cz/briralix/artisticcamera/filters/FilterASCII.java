package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cz.briralix.artisticcamera.datatypes.FilterParameters;
import cz.briralix.artisticcamera.filters.interfaces.FilterProcessInterface;
import cz.briralix.artisticcamera.image.Histogram;
import cz.briralix.artisticcamera.image.Image;
import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.Difference;
import cz.briralix.artisticcamera.utilities.IntensityFilter;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.Random;

public class FilterASCII implements FilterProcessInterface
{

	private boolean mInitialized = true;
	private int mVariant;

	private Histogram mHistogram;
	private IntensityFilter mIntensityFilter;

	private int mWidth;
	private int mHeight;
	private int mShorterSide;
	private int mPixelsCount;

	/**
	 * Scaled-down map of drawn blocks. Each cell holds the step value assigned when its block was drawn.
	 */
	private int[] mLayerPixels = null;
	private int mLayerMapWidth = 0;
	private int mLayerMapHeight = 0;
	private int mLayerDivider = 8;
	private static final int MAX_STEPS = 4;
	private int mStepEnd = 256;

	// Parameters taken from the constructor instead of the process call?
	private boolean mCommonProcess; 
	// Common process data.
	private boolean mBW = false;
	private boolean mInvert = false;
	
	private int[] mWorkingInputPixels;
	private Bitmap mWorkingOutputBitmap;
	private Canvas mOutputCanvas;
	private PixelOperation mPixelOperationIn;
	
	private String mCharIntensityMapFull = ".-,:;^~!ir|/Il<>*1t+j?v)(fL{}7JcT[]xznuYsyoFeaV2k4h39C56Zqpd0bPAXUESK%wO#8$HgDGRQm&BNWM@";
	private String mCharIntensityMap = ":;~ir/Il<>*1t+j?vfL{}7JcT[]xznuYsyoFeaV2k4h39C56Zqpd0bPAXUESK%wO#8$HgDGRQm&BNWM@";
	
	/**
	 * Input image should be same size as the output bitmap.
	 * Filter parameters are taken from the process call.
	 * @param inputPixels
	 * @param outputBitmap
	 * @param width
	 * @param height
	 */
	public FilterASCII(int[] inputPixels, Bitmap outputBitmap, int width, int height)
	{
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = inputPixels;
		mWorkingOutputBitmap = outputBitmap;
		mPixelsCount = mWidth*mHeight;
		
		constructorSetup();
		
		// Common process? Initialized from process function parameters.
		mCommonProcess = false;

	}
	// Filter parameters are taken from filterParameters here.
	public FilterASCII(int[] inputPixels, Bitmap outputBitmap, int width, int height, FilterParameters filterParameters)
	{
		mWidth = width;
		mHeight = height;
		mWorkingInputPixels = inputPixels;
		mWorkingOutputBitmap = outputBitmap;
		mPixelsCount = mWidth*mHeight;
		
		constructorSetup();

		// Common process? Initialized from filterParameters now.
		mVariant = filterParameters.mASCIIVariant; 
		mBW = filterParameters.mBW;
		mInvert = filterParameters.mInvert;
		mCommonProcess = true;
		
	}
	
	private void constructorSetup()
	{
		// Attempt to allocate layer maps.
		mLayerMapWidth = mWidth/mLayerDivider;
		mLayerMapHeight = mHeight/mLayerDivider;
		
		try
		{
			// The layer map is 1/8 scale. A 1920x1080 image gives 240x135 cells, and edge
			// remainders of up to 7 pixels have no cell.
			mLayerPixels = new int[mLayerMapWidth*mLayerMapHeight];
		}
		catch (OutOfMemoryError e)
		{
			mLayerPixels = null;
			mInitialized = false;
		}

		// Canvas needs a mutable bitmap, so an immutable output leaves the filter uninitialized.
		if (mWorkingOutputBitmap.isMutable()) 
		{
			try 
			{
				mOutputCanvas = new Canvas(mWorkingOutputBitmap);
			} 
			catch (OutOfMemoryError e) 
			{
				mOutputCanvas = null;
				mInitialized = false;
			}
		}
		else
			mInitialized = false;
	
		// Histogram setup
		mHistogram = new Histogram();
		mHistogram.createRGB(mWorkingInputPixels, mPixelsCount);
		
		//
		// Reduce filter
		//
		mIntensityFilter = new IntensityFilter();
		// The reduce filter is built from the histogram of the input, so it must follow createRGB.
		mIntensityFilter.setupReduceIntensity(10,10, 48,48, mHistogram);

	}
	
	/**
	 * 
	 * @param variant
	 * @param bw
	 * @param invert
	 */
	public void process(int variant, boolean bw, boolean invert)
	{
		mVariant = variant;
		// Step 0 is the pass that fills the whole canvas with the background and sets the block
		// size.
		ascii(0, bw, invert);
	}
	
	@Override
	public void process(FilterParameters filterParameters)
	{
		// When the constructor was given FilterParameters, its values win over those passed here.
		if (mCommonProcess == false)
			process(filterParameters.mASCIIVariant, filterParameters.mBW, filterParameters.mInvert);
		else
			process(mVariant, mBW, mInvert);
	}
	
	/**
	 * For variant 4 it calls itself recursively with doubled step until mStepEnd is reached.
	 * @param step
	 */
	private void ascii(int step, boolean bw, boolean invert)
	{
		Paint pWhiteText = new Paint();
		Paint pBG = new Paint();
		Random rand = new Random();
		ColorSpaceHSV colorSpaceHsv = new ColorSpaceHSV();
		
		// The background color also fills blocks at every later pass, so it must match the
		// drawColor used in step 0.
		if ((bw == true) && (invert == false))
			pBG.setColor(Color.WHITE - 0x050505);
		else
			pBG.setColor(Color.BLACK + 0x080808);

		// First step creates a new canvas and fills the background.
		if (step == 0)
		{
			if (mWorkingOutputBitmap.isMutable() == false)
				return;
			
			try 
			{
				mOutputCanvas = new Canvas(mWorkingOutputBitmap);
			}
			catch (OutOfMemoryError e)
			{
				mOutputCanvas = null;
			}
			
			if ((bw == true) && (invert == false))
				mOutputCanvas.drawColor(Color.WHITE - 0x050505);
			else
				mOutputCanvas.drawColor(Color.BLACK + 0x080808);
				
		}

		Log.e("FilterASCII", "step:"+step+" mStepEnd:"+mStepEnd);
		if (step >= mStepEnd)
			return;

		// Create input image pixel wrapper.
		PixelOperation pixelOperationIn = new PixelOperation(mWorkingInputPixels, mWidth, mHeight);
		PixelOperation pixelOperationLayers = new PixelOperation(mLayerPixels, mLayerMapWidth, mLayerMapHeight);
		pixelOperationLayers.setDivider(mLayerDivider);
	
		// Layer map we will use only in some step modes.
		
		// Simple mode - average colors
		if (step == 0)
		{
			// Block size is a fraction of the shorter image side, depending on variant.
			switch(mVariant)
			{
				// Block height is a fraction of the shorter side. A 1080-pixel side gives 1080/56
				// = 19 in the default variant.
				case 1: step = Image.getInstance().getShorterSide()/80; break;
				case 3: step = Image.getInstance().getShorterSide()/45; break;
				case 4: 
					step = Image.getInstance().getShorterSide()/64; 
					// With this end value the recursion runs three passes: step, 2*step and
					// 4*step, then stops at 8*step. For a shorter side of 1280 the passes use 20,
					// 40 and 80, and mStepEnd is 160. mStepEnd is a field, so it keeps this value
					// for later calls.
					mStepEnd = 8*step;
					break;
				default:
					step = Image.getInstance().getShorterSide()/56; 
			}
			
			// The text is a little taller than the block. Step 18 gives 18/4.5 = 4, so the size is
			// 22.
			pWhiteText.setTextSize((int)((float)step/4.5f) + step);
			pWhiteText.setFakeBoldText(true); // Bold text
			
			// Character cells are narrower than they are tall. For example, step 24 gives
			// stepWidth 20.
			int stepWidth = 5*step/6; 
			// Frame steps over image to process.
			for(int y=0; y<mHeight; y+=step)
			{
				for(int x=0; x<mWidth; x+=stepWidth)
				{
					// Get color for part of image.
					int color = getAverageColor(pixelOperationIn, x, y, step, step);

					// 16711680 ... RED
					// 65280 ... GREEN
					// 255 ... BLUE

					int intensity = (int)(((color & 16711680) >> 16) * 0.3f + (float)((color & 65280) >> 8) * 0.5f + (float)((color & 255)) * 0.2f);
					
					// Enhance a bit average color - depend on intensity in color - 25..46
					if(mVariant == 4)
					{
						if (bw == true)
						{
							colorSpaceHsv.setRGB(color);
							colorSpaceHsv.addValue(25 + (intensity/12));
							int new_intensity = colorSpaceHsv.getValue();
							// In the non-inverted black-and-white case the background is near
							// white, so the value is flipped. Bright areas then get dark glyphs.
							if (invert == false)
								new_intensity = 255 - new_intensity;
							new_intensity = mIntensityFilter.getReduceIntensity(new_intensity);
							pWhiteText.setColor(Color.rgb(new_intensity, new_intensity, new_intensity));
						}
						else
							pWhiteText.setColor(colorSpaceHsv.addValueRGB(color, 25 + (intensity/12)));
					}
					else
					{
						if (bw == true)
						{
							colorSpaceHsv.setRGB(color);
							colorSpaceHsv.addValue(25 + (intensity/12));
							int new_intensity = colorSpaceHsv.getValue();
							if (invert == false)
								new_intensity = 255 - new_intensity;
							new_intensity = mIntensityFilter.getReduceIntensity(new_intensity);
							pWhiteText.setColor(Color.rgb(new_intensity, new_intensity, new_intensity));
						}
						else
							pWhiteText.setColor(colorSpaceHsv.addValueRGB(color, 25 + (intensity/12)));
					}
						
					// Intensity 0..255 maps onto the first length-8 positions of the map. The
					// random offset of 0..8 then moves it along. With the 80-character map,
					// intensity 255 gives 72, the offset takes it up to 80, and the clamp brings
					// that back to 79.
					int index = (int)(intensity/(255.0f/((float)(mCharIntensityMap.length()-8))));
					// Add random value to offset character in map.
					index += rand.nextInt(9);
					// Prevent overflow.
					index = Math.min(index, mCharIntensityMap.length()-1);
					char character = mCharIntensityMap.charAt(index);
					
					// The baseline is the bottom pixel row of the block, so the glyph stays inside
					// its own block.
					mOutputCanvas.drawText(String.valueOf(character), x, (y+step)-1, pWhiteText);
					
					if (mVariant == 4)
					{
						// Remember to layers-buffer that this block is done! Fill layer pixels.
						Log.e("FilterASCII", "DRAW0 "+step+" : "+(2*step));
						// Cells are marked with the step of the next pass. The 40-pass then
						// accepts only blocks whose corner cells hold at least 40.
						setLayerRectangle(x,y,stepWidth,step,2*step);
					}
					
			
				}
			}
		}
		else  // Complicated mode - best area 2x2 selection.
		{
			// Create difference checker object.
			Difference diff = new Difference(28);

			// Frame steps over image to process.
			int halfStep = step/2;

			pWhiteText.setTextSize((int)((float)step/4.0f) + step);
			pWhiteText.setFakeBoldText(true); // Bold text
			
			int stepWidth = 5*step/6; 
			int halfStepWidth = stepWidth/2; 
			// check layers map is linear.
			if (pixelOperationLayers.checkLinearArray() == false)
			{
				Log.e("FilterASCII", "Not linear array!");
				return;
			}
			
			
			// Fill color in steps...
			for(int y=0; y<mHeight; y+=step)
			{
				for(int x=0; x<mWidth; x+=stepWidth)
				{
					{
						// Sample colors already drawn in the output, from sub-blocks of this block.
						int color1 = findColor(pixelOperationIn, x, y, halfStepWidth, halfStep); // upper left corner area
						int color2 = findColor(pixelOperationIn, x+halfStepWidth, y, halfStepWidth, halfStep); // upper right corner area
						int color3 = findColor(pixelOperationIn, x, y, halfStepWidth, halfStep); // upper left corner area
						int color4 = findColor(pixelOperationIn, x+halfStepWidth, y+halfStep, halfStepWidth, halfStep); // lower right corner area

						// Blocks of 8 pixels or less skip the layer and similarity tests, so every
						// one of them is drawn.
						if (step > 8)
						{
							int pixel1 = pixelOperationLayers.getSafePixel_LinearArray_Divider(x, y);
							int pixel2 = pixelOperationLayers.getSafePixel_LinearArray_Divider(x, y+halfStep);
							int pixel3 = pixelOperationLayers.getSafePixel_LinearArray_Divider(x+halfStepWidth, y);
							int pixel4 = pixelOperationLayers.getSafePixel_LinearArray_Divider(x+halfStepWidth, y+halfStep);

							// Draw only where the previous step has drawn.
							if (pixel1 < step || pixel2 < step || pixel3 < step || pixel4 < step)
								continue;
							
							// Skip the block when more than one pair of colors differs.
							int differencePoints = 0;
							if (diff.isSimilar(color1, color2) == false) differencePoints++; 
							if (diff.isSimilar(color1, color3) == false) differencePoints++; 
							if (differencePoints > 1) continue;
							if (diff.isSimilar(color1, color4) == false) differencePoints++; 
							if (differencePoints > 1) continue;
							if (diff.isSimilar(color2, color4) == false) differencePoints++; 
							if (differencePoints > 1) continue;
							if (diff.isSimilar(color3, color4) == false) differencePoints++; 
							if (differencePoints > 1) continue;
							if (diff.isSimilar(color2, color3) == false) differencePoints++;
							if (differencePoints > 1) continue;
						}

						// Calculate average of 4 colors.
						int redSum = (((color1 & 16711680) >> 16) + ((color2 & 16711680) >> 16) + ((color3 & 16711680) >> 16) + ((color4 & 16711680) >> 16)) / 4;
						int greenSum = (((color1 & 65280) >> 8) + ((color2 & 65280) >> 8) + ((color3 & 65280) >> 8) + ((color4 & 65280) >> 8)) / 4;
						int blueSum = ((color1 & 255) + (color2 & 255) + (color3 & 255) + (color4 & 255)) / 4;
						
						// 16711680 ... RED
						// 65280 ... GREEN
						// 255 ... BLUE

						int intensity = (int)(redSum * 0.3f + greenSum * 0.5f + blueSum * 0.2f);
						
						// Enhance a bit average color - depend on intensity in color - 25..46
						int brightness = 25 + (intensity/12);
						pWhiteText.setColor(colorSpaceHsv.addValueRGB(redSum, greenSum, blueSum, brightness));
						if (bw == true)
						{
							colorSpaceHsv.setRGB(redSum, greenSum, blueSum);
							colorSpaceHsv.addValue(25 + (intensity/12));
							int new_intensity = colorSpaceHsv.getValue();
							if (invert == false)
								new_intensity = 255 - new_intensity;
							new_intensity = mIntensityFilter.getReduceIntensity(new_intensity);
							pWhiteText.setColor(Color.rgb(new_intensity, new_intensity, new_intensity));
						}
						else
							pWhiteText.setColor(colorSpaceHsv.addValueRGB(redSum, greenSum, blueSum, 25 + (intensity/12)));
							
						// Create character.
						int index = (int)(intensity/(255.0f/((float)(mCharIntensityMap.length()-8))));
						// Add random value to offset character in map.
						index += rand.nextInt(9);
						// Prevent overflow.
						index = Math.min(index, mCharIntensityMap.length()-1);
						char character = mCharIntensityMap.charAt(index);
						 
						Log.e("FilterASCII", "DRAW6 ");
						// The background rectangle is painted first so that the smaller glyphs
						// from the earlier pass do not show through the new character.
						mOutputCanvas.drawRect(x, y, x+stepWidth,y+step, pBG);
						mOutputCanvas.drawText(String.valueOf(character), x, (y+step)-1, pWhiteText);
						
						// Remember to layers-buffer that this block is done! Fill layer pixels.
						setLayerRectangle(x,y,stepWidth,step,step*2);
						
					}
			
				}
			}
		}

		if (mVariant == 4)
		{
			// Each recursive call doubles the block size and reuses the canvas and layer map
			// filled by this pass.
			ascii(step*2, bw, invert);
		}
		
	}

	/**
	 * Average color of the area.
	 * @param pPixelOperation
	 * @param pOriginX
	 * @param pOriginY
	 * @param pWidth
	 * @param pHeight
	 * @return
	 */
	private int getAverageColor(PixelOperation pPixelOperation, int pOriginX, int pOriginY, int pWidth, int pHeight)
	{
		// A value of 1 samples every pixel of the area.
		int separatePixels = 1; // Higher values increase performance - skip some pixels checks.
		int pixelsCount = 0;
		int redSum = 0, greenSum = 0, blueSum = 0;

		// Check pixel operation is Linear array mode.
		if (pPixelOperation.checkLinearArray() == false)
		{
			Log.e("FilterASCII", "Not linear array!");
			return 0;
		}
		
		for(int y=pOriginY; y<pOriginY+pHeight; y += separatePixels)
			for(int x=pOriginX; x<pOriginX+pWidth; x+=separatePixels)
			{	
				int color = pPixelOperation.getSafePixel_LinearArray(x, y);
				// Add to sum.
				redSum += ColorFilter.getRedComponent(color);
				greenSum += ColorFilter.getGreenComponent(color);
				blueSum += ColorFilter.getBlueComponent(color);
				// Summary of pixels.
				pixelsCount++;
			}
		
		// Return average color for these counted pixels.
		return Color.rgb(redSum/pixelsCount, greenSum/pixelsCount, blueSum/pixelsCount);
	}
	
	/**
	 * Returns the first non-black pixel of the output bitmap in the area shifted by 2 pixels, or 0 if none.
	 * @param pPixelOperation
	 * @param pOriginX
	 * @param pOriginY
	 * @param pWidth
	 * @param pHeight
	 * @return
	 */
	private int findColor(PixelOperation pPixelOperation, int pOriginX, int pOriginY, int pWidth, int pHeight)
	{
		// The area is shifted 2 pixels right and down, and pixels outside the image are passed
		// over.
		for(int y=pOriginY+2; y<pOriginY+2+pHeight; y += 1)
			for(int x=pOriginX+2; x<pOriginX+2+pWidth; x += 1)
			{	
				if ((x < 0) || (y < 0) || (x >= mWidth) || (y >= mHeight))
					continue;
				
				int color = mWorkingOutputBitmap.getPixel(x, y);
				// Alpha is masked off, so only pixels whose RGB is exactly 0 are passed over. The
				// background, BLACK + 0x080808, counts as a found color.
				if ((0x00FFFFFF & color) > 0)
				{
					return color;
				}
			}
					
		// Zero is returned when every pixel in the area is out of range or has RGB 0.
		return 0;
	}

	private void setLayerRectangle(int x, int y, int w, int h, int value)
	{
		// Get scaled rectangle corner and size.
		int xs = x/mLayerDivider;
		int ys = y/mLayerDivider;
		int ws = w/mLayerDivider;
		int hs = h/mLayerDivider;
		
		for(int row=ys; row<ys+hs; row++)
		{
			for(int col=xs; col<xs+ws; col++)
			{
				// Cells outside the map are skipped, so blocks at the image edge only mark the
				// part that fits.
				if (col < 0 || col >= mLayerMapWidth || row < 0 || row >= mLayerMapHeight)
					continue;
				
				mLayerPixels[col+row*mLayerMapWidth] = value; 
			}
		}
		
	}
	
}
