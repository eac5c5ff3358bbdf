/*
 * Paints brush-stroke renderings of a source image onto a mutable output bitmap. For each seed
 * point, taken from a jittered grid or picked at random inside a band of rows,
 * brushStrokesProcessThr finds the neighboring direction whose pixel is closest in color to the
 * seed. It then keeps walking from point to point while the color stays within tolerance, and
 * stores the points in the instance's stroke arrays. The walked colors are averaged and then
 * adjusted by a color filter, replacement colors chosen by replaceColor, and hue, saturation and
 * intensity changes. drawStroke then draws the stroke, its edge and its sub-strokes on the canvas,
 * and linearize can first collapse the stroke to a straight line. Stroke drawing needs a
 * constructor that received a mutable bitmap, and replacement colors and ratios are set
 * beforehand; the direction tables and stroke arrays are scratch state that every call rewrites.
 */
package cz.briralix.artisticcamera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import cz.briralix.artisticcamera.utilities.ColorFilter;
import cz.briralix.artisticcamera.utilities.ColorSpaceHSV;
import cz.briralix.artisticcamera.utilities.Difference;
import cz.briralix.artisticcamera.utilities.PixelOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generation of various kind of brush stroke bitmaps
 */
public class BrushStrokes
{  
	
	/**
	 * Replacement color entry: keeps the raw RGB and also a normalized copy scaled so that its
	 * largest channel is 255, which lets replaceColor match colors by hue regardless of
	 * brightness; with more than one variant it also holds brightness steps of that normalized
	 * color.
	 */
	private class ReplaceColor {
		int  mColor;
		int  mR;
		int  mG;
		int  mB;
		/**
		 * Becomes true once generate has filled the normalized channels.
		 */
		boolean mSet = false;
		int  mNormR;
		int  mNormG;
		int  mNormB;
		boolean mVariants = false;
		int mVariantsCnt;	// variants are used only above one
		/**
		 * Filled by generate only when mVariantsCnt is above one; index n-1 holds n/mVariantsCnt
		 * of the normalized channel.
		 */
		int[] mListR;
		int[] mListG;
		int[] mListB;
		int[] mListColor;
		
		
		/**
		 * Only splits the packed color into channels; the normalized fields stay 0 until generate
		 * runs, so every entry must be generated before replaceColor reads it, as both
		 * addReplaceColor overloads do.
		 */
		private ReplaceColor(int color, int variantsCnt) {
			mR = ColorFilter.getRedComponent(color);
			mG = ColorFilter.getGreenComponent(color);
			mB = ColorFilter.getBlueComponent(color);
			mColor = color;
			mVariantsCnt = variantsCnt;
		}
		
		/**
		 * Color.rgb builds the packed color with full alpha.
		 */
		private ReplaceColor(int r, int g, int b, int variantsCnt) {
			mR = r;
			mG = g;
			mB = b;
			mColor = Color.rgb(mR, mG, mB);
			mVariantsCnt = variantsCnt;
		}
	
		/**
		 * Copies only the raw color and variant count; the normalized values and variant arrays
		 * are rebuilt by a later generate call.
		 */
		private ReplaceColor(ReplaceColor rc) {
			mR = rc.mR;
			mG = rc.mG;
			mB = rc.mB;
			mColor = rc.mColor;
			mVariantsCnt = rc.mVariantsCnt;
		}
	
		/**
		 * Example: (100, 50, 0) gives coef 2.55 and normalized (255, 127, 0); with 4 variants the
		 * steps are (63,31,0), (127,63,0), (191,95,0), (255,127,0), the last always equal to the
		 * normalized color. For black the coefficient is float infinity, 0 times infinity is NaN,
		 * and casting NaN to int yields 0, so black normalizes to (0,0,0).
		 */
		private void generate() {
			float coef = getNormalizeCoefficient(mR, mG, mB);		
			mNormR = (int)(mR * coef);
			mNormG = (int)(mG * coef);
			mNormB = (int)(mB * coef);		
			mNormR = Math.min(mNormR, 255);
			mNormG = Math.min(mNormG, 255);
			mNormB = Math.min(mNormB, 255);			
			
			mSet = true;
			
			if (mVariantsCnt > 1) {	// generate variants of color
				mListColor = new int[mVariantsCnt];
				mListR = new int[mVariantsCnt];
				mListG = new int[mVariantsCnt];
				mListB = new int[mVariantsCnt];
				float addR = (float)mNormR / mVariantsCnt;
				float addG = (float)mNormG / mVariantsCnt;
				float addB = (float)mNormB / mVariantsCnt;
				for (int n = 1; n <= mVariantsCnt; n++) {
					mListR[n-1] = Math.min((int)(addR * n),255);
					mListG[n-1] = Math.min((int)(addG * n),255);
					mListB[n-1] = Math.min((int)(addB * n),255);
					mListColor[n-1] = Color.rgb(mListR[n-1], mListG[n-1], mListB[n-1]);
				}// for each variant
				
				mVariants = true;
			}// if use variants
			
		}// generate
	}// class Replace color
	
    /**
     * The delta loop in brushStrokesProcessThr hardcodes the 5.625 degree step, so this count and
     * that literal must change together for the directions to keep covering the full circle.
     */
    public final static int DIRECTION_VARIANTS = 64;	// length of direction is 2PI => 6.2832 and angle for each direction is 360 / DIRECTION_VARIANTS = 5.625

    /**
     * Source pixels, read only through getSafePixel_LinearArray after checkLinearArray has passed.
     */
    private PixelOperation mPixelOperationIn;
    private Bitmap mOutputBitmap;
    private Canvas mOutputCanvas;
    
    private int mWidth;
    private int mHeight;
    
    /**
     * Offset of one detection step for each direction index, recomputed from steps.mStrokeStep at
     * the start of every processing call.
     */
    private int[] mDeltaX;
    private int[] mDeltaY;
    
    /**
     * Scratch arrays for the current stroke: point coordinates, radius, sampled color and chosen
     * direction, indexed by point; only index 0 of mStrokeR is read when drawing.
     */
    private int[] mStrokeX;
    private int[] mStrokeY;
    private int[] mStrokeR;
    
    private int[] mStrokeColor;
    private int[] mStrokeDir;
    
    private Random mRnd;
    
    /**
     * One Path object, reset before each stroke or segment is drawn.
     */
    private Path mBrushStroke;
        
    /**
     * Stays null until the first addReplaceColor; null means the processing step skips color
     * replacement.
     */
    private List<ReplaceColor> mReplaceColors = null;
    
    private int mReplaceColorRatio1 = 100;		// rations for selecting correct color. In percent: 1st best - 100, 2nd best - 0 and 3rd best - 0
    private int mReplaceColorRatio2 = 0;
    private int mReplaceColorRatio3 = 0;
    
	/**
	 * Returns early when the bitmap is immutable or the Canvas cannot be allocated, leaving the
	 * canvas, sizes, arrays, random generator and path unset; stroke drawing depends on all of
	 * them. width and height set the sampling range and are not checked against the bitmap size.
	 */
	public BrushStrokes(PixelOperation pixelOperation, Bitmap outputBitmap, int width, int height)
    {
    	mPixelOperationIn = pixelOperation;
    	mOutputBitmap = outputBitmap; 
    	
    	if (mOutputBitmap.isMutable() == false) return;
    	
    	try {
    		mOutputCanvas = new Canvas(mOutputBitmap);
    	} catch (OutOfMemoryError e) {
    		return;
    	}
    	
    	mWidth = width;
    	mHeight = height;
    	
    	mDeltaX = new int[DIRECTION_VARIANTS];
    	mDeltaY = new int[DIRECTION_VARIANTS];
    	
    	// 32 slots are enough because brushStrokesProcessThr caps strokeMaxSteps at 31 and writes
    	// at most index strokeMaxSteps.
    	int powerOfTwoSize = 32;	// arrays must fit all stroke points
    	
    	mStrokeX = new int[powerOfTwoSize];
    	mStrokeY = new int[powerOfTwoSize];
    	mStrokeR = new int[powerOfTwoSize];
    	
    	mStrokeColor = new int[powerOfTwoSize];
    	mStrokeDir = new int[powerOfTwoSize];
    	
    	mRnd = new Random();
    	    	
    	mBrushStroke = new Path();
    }
    
    /**
     * Creates the list lazily and generates the normalized values and variants before storing, so
     * replaceColor can read them directly.
     */
    public void addReplaceColor(int color, int variantsCnt) {
    	
    	if (mReplaceColors == null) mReplaceColors = new ArrayList<ReplaceColor>();
    	if (mReplaceColors == null) return;
    	
    	ReplaceColor replaceColor = new ReplaceColor(color, variantsCnt);
    	
    	replaceColor.generate();
    	
    	mReplaceColors.add(replaceColor);
    }
    
    /**
     * Stores a regenerated copy, so the two instances never share an entry object.
     */
    public void addReplaceColor(ReplaceColor rc) {
    	if (mReplaceColors == null) mReplaceColors = new ArrayList<ReplaceColor>();
    	if (mReplaceColors == null) return;
    	ReplaceColor replaceColor = new ReplaceColor(rc);
    	replaceColor.generate();
    	mReplaceColors.add(replaceColor);
    }
    
    /**
     * Requires at least one earlier addReplaceColor, because the list is null until then.
     */
    public int getReplaceColorListSize() {
    	return mReplaceColors.size();
    }
    
    public ReplaceColor getReplaceColor(int index) {
    	return  mReplaceColors.get(index);
    }
    
    /**
     * The source instance must have a replacement list; entries are appended to any already
     * present here, and the ratios are overwritten.
     */
    public void copyReplaceColor(BrushStrokes bs) {
    	for (int i = 0; i < bs.getReplaceColorListSize(); i++) {
    		addReplaceColor(bs.getReplaceColor(i));
    	}
    	mReplaceColorRatio1 = bs.mReplaceColorRatio1;		
        mReplaceColorRatio2 = bs.mReplaceColorRatio2;
        mReplaceColorRatio3 = bs.mReplaceColorRatio3;
    }
    
    /**
     * Setting the list back to null turns replacement off for later strokes.
     */
    public void resetReplaceColor() {
    	
    	if (mReplaceColors != null) {
    		mReplaceColors.clear();
    		mReplaceColors = null;
    	}
    }
    
    /**
     * Percent values. replaceColor draws a number from 1 to 100, takes the third-best match for
     * the lowest ratio3 values, the second-best for the next ratio2, and the best otherwise. The
     * draw happens only while ratio1 is below 100, and the sum is not checked.
     */
    public void setReplaceColorRatio(int ratio1, int ratio2, int ratio3) {
    	mReplaceColorRatio1 = ratio1;
    	mReplaceColorRatio2 = ratio2;
    	mReplaceColorRatio3 = ratio3;
    }
    
    /**
     * Same as the three-argument form with the third-best share set to 0.
     */
    public void setReplaceColorRatio(int ratio1, int ratio2) {
    	mReplaceColorRatio1 = ratio1;
    	mReplaceColorRatio2 = ratio2;
    	mReplaceColorRatio3 = 0;
    }
	
    // -------------------------------------------------------------------------
	// --------------------------------- BrushStrokes process ------------------
	// -------------------------------------------------------------------------
    public void brushStrokesProcess(int radius, BrushStrokeSteps steps, BrushStrokeDirection dir, BrushStrokeColor color, BrushSubStroke subStroke, BrushSubStroke subStrokeDot, BrushStrokeRegion region, BrushStrokeBitmap bitmap, boolean drawDots)
    {
    	// Treats the whole height as one band of rows.
    	brushStrokesProcessThr(0, mHeight, radius, steps, dir, color, subStroke, subStrokeDot, region, bitmap, drawDots);
    }
    
    /**
     * Draws the strokes seeded in rows startY up to stopY (exclusive); strokes can reach outside
     * the band because points step freely and the canvas is shared. stopY must exceed startY in
     * random mode, since the difference is a nextInt bound.
     */
    public void brushStrokesProcessThr(int startY, int stopY,int radius, BrushStrokeSteps steps, BrushStrokeDirection dir, BrushStrokeColor color, BrushSubStroke subStroke, BrushSubStroke subStrokeDot, BrushStrokeRegion region, BrushStrokeBitmap bitmap, boolean drawDots)
    {
    	
    	
    	// One Paint per call, reconfigured for each stroke and sub-stroke.
    	Paint strokePaint = new Paint();
    	
    	// ---------------- local constants for simplify api code ------------------------
    	
    	int nextStrokeStepX = steps.mNextStrokeStep;
    	// Grid spacing is equal on both axes unless random mode reassigns it below.
    	int nextStrokeStepY = steps.mNextStrokeStep;
    	
        // Jitter span. Example: step 10 with divider 2 gives 5, half 2, so the jitter nextInt(5) -
        // 2 ranges over -2..2. halfRandomRadius is taken before the span is raised to 1, so a span
        // of 0 yields no jitter at all.
        int halfStrokeRandomRadius = (int)(steps.mNextStrokeStep / steps.mNextStrokeStepRandomDivider);
    	
    	int halfRandomRadius = halfStrokeRandomRadius / 2;
    	
    	int strokeMaxSteps = steps.mStrokeMaxSteps;
    	
    	int transparency = color.mTransparency;	// static transparency
    	 
    	// A stroke keeps growing only while a candidate's difference from the seed color is below
    	// this value.
    	int colorTolerance = color.mColorTolerance;
    	
    	// Half-width of the turn window, in direction indices, that is searched around the
    	// previous direction; detectionStepsInc is the stride inside that window.
    	int detectionSteps = dir.mDetectionSteps;
    	
    	int detectionStepsInc = dir.mDetectionDelta;
    	
    	// ---------------- code ---------------------------------------------------------
    	
    	
        transparency = Math.max( Math.min(transparency ,255),0 );
        
        // Color metric shared by the first scan and the continuation; lower values mean a closer
        // match to the seed.
        Difference diff = new Difference(0);
        
        int xx2 = 0, yy2 = 0;
        
        int tempColor;
        
        int bestColor;
        
        int bestDiff;
        
        int count;
        
        int startX;
        
        // Strokes are always drawn from point 0. Despite its name, afterLast later holds the index
        // of the last point, inclusive, because drawStroke iterates up to and including it.
        int first = 0;
        
        int afterLast = 0;
            
        // Random.nextInt needs a positive bound; small pictures give a stroke radius of 0.
        if (halfStrokeRandomRadius < 1) halfStrokeRandomRadius = 1;
        // mStrokeR[0] * 2 is also a nextInt bound in the sub-stroke offsets, so the radius must be
        // at least 1.
        if (radius < 1) radius = 1;
                        
        int randomVal;
        
	    // Single HSV helper reused for every color adjustment of this call.
	    ColorSpaceHSV hsv = new ColorSpaceHSV();
	    
    	int pixelCount;
    	
    	int pixelCountFor;
    	
    	int colorFilterR;
    	int colorFilterG;
    	int colorFilterB;
    	
        int strokeR;
        
		int strokeG;
		
		int strokeB;
		
		int bchsStrokeColor;
		
		int edgeWidthSteps;

    	BrushStrokeColor tempBchsColor = null;
    	
    	// When any per-segment delta is set, the color settings are passed to drawStroke so the
    	// main stroke is drawn segment by segment with a drifting color; otherwise null selects a
    	// single path.
    	boolean doSaturationBchs = (color.mIntensityDelta != 0 ||
                				color.mHueDelta != 0	||
                				color.mSaturationDelta != 0);
    	
    	if (doSaturationBchs) {
    		tempBchsColor = color;
    	}
    	
    	// Caps the value at 31 and writes it back into the caller's steps object, so the change
    	// persists. With 31 the last continuation step writes index 31, the final slot of the
    	// 32-element arrays.
    	if (steps.mStrokeMaxSteps >= 32) {
            Log.e("FilterBrushStrokes","[brushStrokesProcess] strokeMaxSteps: " + String.valueOf(steps.mStrokeMaxSteps));
            steps.mStrokeMaxSteps = 31;
            strokeMaxSteps = steps.mStrokeMaxSteps;
    	}

    	// Pixel distance between consecutive stroke points.
    	int strokeDetectionStep = steps.mStrokeStep;
    	
    	// -------------------------- pre-calculate directon deltas ------------------------------------
    	
    	for (int index = 0; index < DIRECTION_VARIANTS; index++) {
    		// Offsets are truncated toward zero. Example: step 10 at index 8 (45 degrees) gives
    		// (7, 7), and at index 16 gives (0, 10). With step 1 the diagonal directions truncate
    		// to (0, 0) and do not move.
    		mDeltaX[index] = (int) (strokeDetectionStep * Math.cos( Math.toRadians((index * 5.625f)) ) );	
    		mDeltaY[index] = (int) (strokeDetectionStep * Math.sin( Math.toRadians((index * 5.625f)) ) );    		
    	}
    	
    	if (steps.mRandomSelection) {
    		// Random mode sizes the loops to produce about mRandomSelectionCount seeds. Example:
    		// count 1000 gives 498; the x loop steps by 1 from -1 up to 498, which is 500 passes.
    		// The y step equals the band height, so the y loop runs twice, once from startY minus
    		// the height and once from startY, and 2 × 500 = 1000 seeds are visited.
    		pixelCountFor = steps.mRandomSelectionCount / 2;
    		pixelCountFor -= 2;	// to be safe
    		nextStrokeStepX = stopY - startY;	// temp put here stop stopY
    		nextStrokeStepX = Math.max(nextStrokeStepX, 1);
    		nextStrokeStepY = nextStrokeStepX;
    		nextStrokeStepX = 1;
    	} else {
    		// Grid mode walks x over the full width.
    		pixelCountFor = mWidth;	
    	}
    	
    	// Starting one step before 0 lets jittered seeds also land near the left edge.
    	startX = 0 - nextStrokeStepX;
		
    	// Sampling requires the linear-array layout; otherwise nothing is drawn.
    	if (mPixelOperationIn.checkLinearArray() == false) {
    		Log.e("ERR","Not linear array!");
    		return;
    	}
    	
    	// start looping one step before the edges
    	for(int y = startY - nextStrokeStepY; y<stopY; y+=nextStrokeStepY)
        {
            // Runs one step past the last column, mirroring the start one step before it.
            for(int x = startX; x<(pixelCountFor + nextStrokeStepX); x += nextStrokeStepX) {
            
                // random occurrence check
            	if ( (steps.mOccurencePercentage < 100) && (mRnd.nextInt(100) >= steps.mOccurencePercentage) ) {
            		// Example: with 30, nextInt(100) is 30..99 in 70 of 100 draws, so about 30% of
            		// seeds survive; 100 or more skips the check.
            		continue;
                }
            	
            	// In random mode the point is chosen here so the region check below tests it.
            	if (steps.mRandomSelection) {
            		// x is drawn from [0, mWidth) and y from [startY, stopY).
            		xx2 = mRnd.nextInt(mWidth);
            		yy2 = mRnd.nextInt(stopY - startY) + startY;
            	}
            	
                // region of interest check
            	if (region != null) {
            		// point on the border of region of interest should be considered as in region
            		int regionX = steps.mRandomSelection ? xx2 : x;
            		// Grid mode tests the grid point before jitter, so a jittered seed may fall
            		// slightly outside the region.
            		int regionY = steps.mRandomSelection ? yy2 : y;
            		
            		int rndNumber = 0;
            		
            		if (region.mRandomDelta > 0) {
            			// Each seed widens all four bounds by the same random amount in [0,
            			// mRandomDelta), which roughens the border. Example: right 100 with delta
            			// 10 accepts x up to between 100 and 109.
            			rndNumber  = mRnd.nextInt(region.mRandomDelta);
            		}
            		
            		if ((regionX < (region.mLeft - rndNumber)) || (regionX > (region.mRight + rndNumber)) || (regionY < (region.mTop - rndNumber)) || ( regionY > (region.mBottom + rndNumber))) {
            			continue;
            		}
            	}

            	// The body runs mOnePointMultiplyStart + 1 times. In random mode the point is picked
            	// once before this loop, so repeats start from the same pixel with a new random first
            	// direction. In grid mode every pass jitters again.
            	for(int onePointMultiplyIndex = 0; onePointMultiplyIndex <= steps.mOnePointMultiplyStart; onePointMultiplyIndex++) {
            		        	        		
            		// in random mode the point was chosen before the region check
            		if (!steps.mRandomSelection) {
                		// Example: span 5, half 2, grid x 40 gives a seed x in 38..42.
                		xx2 = x + mRnd.nextInt(halfStrokeRandomRadius) - halfRandomRadius; 
                		yy2 = y + mRnd.nextInt(halfStrokeRandomRadius) - halfRandomRadius;
                	}
            		
                	// The seed color becomes point 0's color and stays the reference for every
                	// later comparison in this stroke.
                	int pixelColor = mPixelOperationIn.getSafePixel_LinearArray(xx2, yy2);
                                    	
                	// init stroke arrays
                	mStrokeX[0] = xx2;
                	mStrokeY[0] = yy2;
                	mStrokeR[0] = radius;
                	
                	mStrokeColor[0] = pixelColor;	//  Start pixel color
                	
                	// A random starting index varies which of several equally good directions
                	// wins, because ties keep the first one scanned.
                	mStrokeDir[0] = mRnd.nextInt(DIRECTION_VARIANTS);	// direction for first test
                	
                	bestDiff = Integer.MAX_VALUE;
                	
                	bestColor = 0;
                	
                	// store best next point for right and left
                	int bestNextVal = -1; 
                	
                	// -1 marks that no direction has been accepted yet.
                	int currentDir = bestNextVal;
                	
                	// Scans one full turn from the random start in strides of
                	// mFirstDetectionDelta, which must be positive. Example: start 60 with stride
                	// 8 visits 60, then 68, wrapped to 4, then 12, and so on.
                	for (   int scanDir = mStrokeDir[0]; 
                			scanDir < (DIRECTION_VARIANTS + mStrokeDir[0]); 
                			scanDir += dir.mFirstDetectionDelta) {                		
                	
                		currentDir = scanDir;
                		
                		if (currentDir >= DIRECTION_VARIANTS) currentDir -= DIRECTION_VARIANTS;
                		
                		// When both start bounds are non-negative they replace the general
                		// detection range for the first step only; either window is a contiguous
                		// range of direction indices.
                		if ( (dir.mDetectionStartMin >= 0) && (dir.mDetectionStartMax >= 0) ) {
                			if ( (currentDir < dir.mDetectionStartMin) || (currentDir > dir.mDetectionStartMax)) continue;                			
                		} else {
                			if ((currentDir < dir.mDetectionMin) || (currentDir > dir.mDetectionMax)) continue;
                		}
                			
                		tempColor = mPixelOperationIn.getSafePixel_LinearArray(xx2 + mDeltaX[currentDir], yy2 + mDeltaY[currentDir]);
                		
                		count = diff.getDifference(pixelColor, tempColor);

                		// The strict comparison keeps the earliest scanned direction on ties.
                		if (count < bestDiff) {
                			bestNextVal = currentDir;	// it is direction
                			bestColor = tempColor;
                			bestDiff = count;
                		} 
                		
                	} // for orientation variants
                	
        			// test if connect at all with other pixels
                	mStrokeDir[0] = bestNextVal;
                	
                	// The seed alone is a dot; it becomes a stroke only if the continuation below
                	// succeeds at least once.
                	pixelCount = 1;
                	
                	// the key to strokes is bestDiff here                	
                	
                	if ((bestDiff < colorTolerance) && (bestNextVal >= 0)) {	// if Color tolerance than continue with stroke
                    	// stroke right to next connected pixel
                		
                		mStrokeX[1] = mStrokeX[0] + mDeltaX[bestNextVal]; 
                    	mStrokeY[1] = mStrokeY[0] + mDeltaY[bestNextVal];
                    	
                    	// The radius shrinks by one per point, but drawing reads only mStrokeR[0].
                    	mStrokeR[1] = mStrokeR[0]-1;
                    	
                    	mStrokeColor[1] = bestColor;
                    	
                		// ============ stroke left ==============

                    	for (int strokeIndex = 1; strokeIndex < strokeMaxSteps; strokeIndex++) {
                    		
                    		// Resets per step so that a step with no allowed direction leaves
                    		// bestDiff at MAX_VALUE.
                    		bestNextVal = -1;
                    		
                    		bestDiff = Integer.MAX_VALUE;
                    		
                    		bestColor = 0;
                    		

                    		// Example: previous direction 2, detectionSteps 4, stride 2 tests
                    		// offsets -4..4, giving directions 62, 0, 2, 4 and 6 after wrapping.
                    		for (int orientation = -detectionSteps; orientation <= detectionSteps; orientation += detectionStepsInc) {
                    			
                        		// Turns are measured from the direction taken by the previous
                        		// step, so the stroke bends gradually.
                        		currentDir = mStrokeDir[strokeIndex - 1];
                        		
                        		currentDir += orientation;	// negative/positive means right/left
                        		
                        		if (currentDir < 0) currentDir += DIRECTION_VARIANTS;	// get correct direction from negative 
                        		if (currentDir >= DIRECTION_VARIANTS) currentDir -= DIRECTION_VARIANTS;   
                        		
                        		if ((currentDir < dir.mDetectionMin) || (currentDir > dir.mDetectionMax)) continue;
                        		
                        		tempColor = mPixelOperationIn.getSafePixel_LinearArray(mStrokeX[strokeIndex] + mDeltaX[currentDir], mStrokeY[strokeIndex] + mDeltaY[currentDir]);
                        		
                        		// Candidates are compared with the seed color, not the previous
                        		// point, so the stroke stays inside an area resembling its start.
                        		count = diff.getDifference(pixelColor, tempColor);
                        		
                        		if (count < bestDiff) {
                        			bestNextVal = currentDir;
                        			bestColor = tempColor;
                        			bestDiff = count;
                        		} 
                        		
                    		} // for orientation variants
                    		
                    		// Recorded even when the step fails; the next iteration never reads a
                    		// -1 here because failure breaks the loop.
                    		mStrokeDir[strokeIndex] = bestNextVal;
                        	
                    		// stroke params
                    		if (bestDiff < colorTolerance) {
                            	// bestNextVal is a valid index here, since reaching this branch
                            	// means some candidate scored below MAX_VALUE.
                            	mStrokeX[strokeIndex + 1] = mStrokeX[strokeIndex] + mDeltaX[bestNextVal]; 
                            	mStrokeY[strokeIndex + 1] = mStrokeY[strokeIndex] + mDeltaY[bestNextVal];                        	
                            	mStrokeR[strokeIndex + 1] = mStrokeR[strokeIndex]-1;                            
                            	mStrokeColor[strokeIndex + 1] = bestColor;                    			
                    		} else {
                    			break;
                    		}
                        	
                        	// Counts successful steps. Example: strokeMaxSteps 31 allows at most
                        	// 30 successes, which gives pixelCount 31.
                        	pixelCount++;
                        	
                    	} // for strokes steps
                		                    	
                	} // End color tolerance                	
                	
                	
                	// get average color
                	strokeR = 0;
                	strokeG = 0;
                	strokeB = 0;
                	
    				// Integer channel means over points 0..pixelCount-1. Example: red values 100
    				// and 151 average to 125.
    				for(int index = 0; index < pixelCount; index++) {
    					
    					strokeR += ColorFilter.getRedComponent(mStrokeColor[index]);
    					strokeG += ColorFilter.getGreenComponent(mStrokeColor[index]);
    					strokeB += ColorFilter.getBlueComponent(mStrokeColor[index]);
    					
    				}// color averaging for
    				
    				strokeR /= pixelCount;
    				strokeG /= pixelCount;
    				strokeB /= pixelCount;
    				
    				// --------------------- post color stage ---------------------------------

    				if (color.mColorFilterMultiplier > 0) {
    					// Color filter
    					colorFilterR = (color.mColorFilter & 0x00FF0000) >> 16;
    					colorFilterG = (color.mColorFilter & 0x0000FF00) >> 8;
    					colorFilterB = (color.mColorFilter & 0x000000FF);
    								
    					// Linear blend toward the filter color. Example: multiplier 0.25, stroke
    					// red 200 and filter red 0 give 150. Only the upper bound is clamped.
    					strokeR = (int) (strokeR * (1-color.mColorFilterMultiplier) + colorFilterR * color.mColorFilterMultiplier);
    					strokeG = (int) (strokeG * (1-color.mColorFilterMultiplier) + colorFilterG * color.mColorFilterMultiplier);
    					strokeB = (int) (strokeB * (1-color.mColorFilterMultiplier) + colorFilterB * color.mColorFilterMultiplier);
    					
    					// prevention of over bound color values
    					strokeR = Math.min(strokeR, 255);
    					strokeG = Math.min(strokeG, 255);
    					strokeB = Math.min(strokeB, 255);
    					
    					bchsStrokeColor = Color.rgb(strokeR, strokeG, strokeB);
        				
    				} else {
        				// Create stroke color from average color - normal
        				bchsStrokeColor = Color.rgb(strokeR, strokeG, strokeB);	
    				}// if color filter enabled
    				
    				// ---------------------------- post color shift --------------------------------------
    				
    				if (mReplaceColors != null) {
    					// Swaps the averaged color for the nearest configured replacement before
    					// the HSV adjustments, so those adjustments apply to the replacement.
    					bchsStrokeColor = replaceColor(bchsStrokeColor);
    				}
    				
    				if (color.mColorShift != 0) {
    					bchsStrokeColor = hsv.addHueRGB(bchsStrokeColor, color.mColorShift);
    				}
    				
    				if (color.mColorSaturationMultiplier != 0) {
    					bchsStrokeColor = hsv.multiplySaturationRGB(bchsStrokeColor, color.mColorSaturationMultiplier);
    				}
    				
    				if (color.mStrokeColorIntensityRandom > 0) {
    					
    					// Example: 20 gives nextInt(20) - 10, an offset in -10..9 added to the
    					// fixed delta.
    					randomVal = mRnd.nextInt(color.mStrokeColorIntensityRandom) - color.mStrokeColorIntensityRandom / 2;
    					bchsStrokeColor = hsv.addValueRGB(bchsStrokeColor, color.mStrokeColorIntensityDelta + randomVal);

    				} else {
    					// The fixed intensity delta is applied even when no random part is
    					// configured.
    					bchsStrokeColor = hsv.addValueRGB(bchsStrokeColor, color.mStrokeColorIntensityDelta);	// save stroke color intensity
    				}
    				    				
    				if (color.mHueRandom != 0) {
    					// mHueRandom must be positive when set, because it bounds nextInt.
    					// Example: 30 gives a hue change of -15..14.
    					randomVal = color.mHueRandom/2;
    					bchsStrokeColor = hsv.addHueRGB(bchsStrokeColor, mRnd.nextInt(color.mHueRandom) - randomVal);
    				}

    				// ---------------------------- end post color stage and start stroke and stroke preparation --------------------------------------
    				
    				bchsStrokeColor = (transparency << 24 & bchsStrokeColor) + (bchsStrokeColor & 0x00FFFFFF);	// get transparency value to color
    				
    				// set local values to bitmapPaint
    				strokePaint.setAlpha(transparency);
    				// setColor replaces the alpha set just before, so the effective alpha is the
    				// one merged into bchsStrokeColor above. Because shift binds tighter than
    				// bitwise and, that alpha is transparency ANDed with the color's own alpha,
    				// which equals transparency when that alpha is 255.
    				strokePaint.setColor(bchsStrokeColor);
    				strokePaint.setAntiAlias(true);				
    				
    				// strokePaint for brush strokes
    				
                	if (pixelCount > 1) {
   						// Width is the diameter taken from the seed radius.
   						strokePaint.setStyle(Paint.Style.STROKE);
   						strokePaint.setStrokeWidth(mStrokeR[0] * 2);		// fill with stroke radius
                		
                		if (steps.mRound ) {
                			strokePaint.setStrokeCap(Paint.Cap.ROUND);
                		}	else {
                			strokePaint.setStrokeCap(Paint.Cap.SQUARE);
                		}
                		
                		// ---------------------------- intensity stage --------------------------------------

                		int strokeIntensity = -1;
                		
                		// check to make shape linear before stroke
                		if (steps.mLinear) {
                			// After collapsing to two points, only indexes 0 and 1 are drawn.
                			linearize(pixelCount);
                			pixelCount = 2;
                		}
                		afterLast = pixelCount - 1;


                		// The value is computed only when a bound is restrictive; -1 tells
                		// drawStroke not to filter by intensity.
                		if ((color.mMinIntensity > 0) || (color.mMaxIntensity < 255)) {
                			strokeIntensity = hsv.getValue(bchsStrokeColor);
                		}
                		
                		// ---------------------------- edges before stroke --------------------------------------
                		if(color.mStrokeEdgeColorIntensityDelta != 0) {
                			// Draws a slightly wider copy first in a shifted intensity, so the
                			// main stroke on top leaves a rim. Example: radius 14 gives 14/7 = 2
                			// extra pixels, width 30 against 28, one pixel on each side.
                			strokePaint.setColor(hsv.addValueRGB(bchsStrokeColor,color.mStrokeEdgeColorIntensityDelta));
							strokePaint.setAlpha(transparency);
							edgeWidthSteps = mStrokeR[0] / 7;
							edgeWidthSteps = Math.max(edgeWidthSteps, 1);
							strokePaint.setStrokeWidth((mStrokeR[0]*2)+edgeWidthSteps);	// stroke width widened by the edge
							if (pixelCount >= steps.mStrokeMinSteps) {
								drawStroke(first, afterLast, strokePaint, 0, 0, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, null);
							}
                	    	// Restores the paint the edge pass changed, so the main stroke uses
                	    	// the normal color, alpha and width.
                	    	strokePaint.setAlpha(transparency);
                	    	strokePaint.setColor(bchsStrokeColor);
                	    	strokePaint.setStrokeWidth(mStrokeR[0] * 2);
                		}
                		
                		if (pixelCount >= steps.mStrokeMinSteps) {
                		    // A forced color replaces the computed color but keeps the drifting
                		    // per-segment mode when deltas are set, since tempBchsColor is still
                		    // passed.
                		    if ( (color.mForceColor == true) || (doSaturationBchs) ) {
        			    		// one color
        			    		if (color.mForceColor) { strokePaint.setColor(color.mForcedColor); }
        			    	}
                			
            				drawStroke(first, afterLast, strokePaint, 0, 0, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, tempBchsColor);
                		}

                		// ---------------------------- sub-strokes along the stroke --------------------------------------
                		
                		if ( (subStrokeDot != null) && (subStrokeDot.mCount > 0)) {
                			// Sub-strokes are drawn even when the main stroke was skipped for
                			// being shorter than mStrokeMinSteps. mRadiusDivider must be non-zero,
                			// and mIntensity must be positive because it bounds nextInt.
                			int half_sub_radius = mStrokeR[0] / subStrokeDot.mRadiusDivider;
                			if (half_sub_radius < 1) {
                				strokePaint.setStrokeWidth(1);	// fixed temp minimal radius 
                			} else {
                				strokePaint.setStrokeWidth(half_sub_radius);
                			}
                			                			
                			for (int secondCounter = 0; secondCounter < subStrokeDot.mCount; secondCounter++) {										    													    			    		
                		    	// calculate hsv correction for stroke color here to be random
                				int deltaX, deltaY;
                                // Offsets the copy across the stroke: a mostly vertical stroke
                                // shifts along x, any other along y, by -R..R-1.
                                if ( Math.abs(mStrokeX[first] - mStrokeX[afterLast]) < Math.abs(mStrokeY[first] - mStrokeY[afterLast]) ) {
		    					deltaX = mRnd.nextInt(mStrokeR[0] * 2) - mStrokeR[0];
                					deltaY = 0;
                				} else {
                					deltaX = 0;
                					deltaY = mRnd.nextInt(mStrokeR[0] * 2) - mStrokeR[0];	// random offset within stroke radius
                				}
                				
                				int trans = Math.max(Math.min(subStrokeDot.mTransparency,255),0);
                				
                				strokePaint.setColor(hsv.addValueRGB(bchsStrokeColor, ( (mRnd.nextInt(subStrokeDot.mIntensity) + subStrokeDot.mIntensity) * -1)));	
                				// Set after setColor, so this alpha, unlike the main stroke's,
                				// takes effect.
                				strokePaint.setAlpha(trans);
                				
                				// The shortened range drops the end points. For a two-point stroke
                				// it is empty, so the path holds only a moveTo and no segment.
                				if (subStrokeDot.mFullLength || steps.mLinear) {
                					// full stroke
	                        		drawStroke(first, afterLast, strokePaint, deltaX, deltaY, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, null);
                				} else {
                					// almost full stroke
                					drawStroke(first + 1, afterLast - 1, strokePaint, deltaX, deltaY, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, null);	// one line shorter - for persistent strokes
                				}
                				
                			}// for each stroke
                			
                		}
                		
            			// These copies are drawn after the darker dot copies and therefore lie
            			// above them.
            			if ( (subStroke != null) && (subStroke.mCount > 0)) {
                			
            				int half_sub_radius = mStrokeR[0] / subStroke.mRadiusDivider;
                			if (half_sub_radius < 1) {
                				strokePaint.setStrokeWidth(1);	// fixed temp minimal radius 
                			} else {
                				strokePaint.setStrokeWidth(half_sub_radius);
                    			}
                			
                			for (int secondCounter = 0; secondCounter < subStroke.mCount; secondCounter++) {													

                		    	// calculate hsv correction for stroke color here to be random
                				int deltaX, deltaY;
    	                		
                				if ( Math.abs(mStrokeX[first] - mStrokeX[afterLast]) < Math.abs(mStrokeY[first] - mStrokeY[afterLast]) ) {
		    					
		    					deltaX = mRnd.nextInt(mStrokeR[0] * 2) - mStrokeR[0];
		    					deltaY = 0;
		    					
		    				} else {
		    					deltaX = 0;
		    					deltaY = mRnd.nextInt(mStrokeR[0] * 2) - mStrokeR[0];	// random offset within stroke radius
		    				}
                				
                				int trans = Math.max(Math.min(subStroke.mTransparency,255),0);
                				
                				strokePaint.setColor(hsv.addValueRGB(bchsStrokeColor, (mRnd.nextInt(subStroke.mIntensity) + subStroke.mIntensity)));	
                				strokePaint.setAlpha(trans);
	                        		
                				if (subStroke.mFullLength || steps.mLinear) {
                					// full stroke
   	                        		drawStroke(first, afterLast, strokePaint, deltaX, deltaY, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, null);
                				} else {
                					// almost full stroke
                					drawStroke(first + 1, afterLast - 1, strokePaint, deltaX, deltaY, strokeIntensity, color.mMinIntensity, color.mMaxIntensity, null);	// one line shorter - for persistent strokes
                				}
                				
                			}// for each stroke
                			
                		}
                		                		
                	} else if (drawDots){
                		// Single-point seeds become filled circles of the seed radius; this path
                		// ignores mStrokeMinSteps and the intensity bounds.
                		strokePaint.setStyle(Paint.Style.FILL);
                		mOutputCanvas.drawCircle(mStrokeX[0], mStrokeY[0], mStrokeR[0], strokePaint);
                	} // else if bigger than dot

                } // post occurence check
            	
            }// for all pixels - inner loop
            
    	} //for outer loop
    	
    }// brushstrokes


	// -----------------------------------------------------
	private void drawStroke(int first, int afterLast, Paint strokePaint, int deltaX, int deltaY, int isntensity, int minIntensity, int maxIntensity, BrushStrokeColor bchsStrokeColor)
	{
		// A negative intensity disables the filter; otherwise strokes whose value lies outside
		// [minIntensity, maxIntensity] are not drawn.
		if ((isntensity >= 0) && ((isntensity < minIntensity) || isntensity > maxIntensity)) {
			return;
		}
		
		// Single-color mode draws all points from first to afterLast, inclusive, as one path with
		// the offset added.
		if (bchsStrokeColor == null) {	// one color stroke
			mBrushStroke.reset();
			
			// PERSISTENT  
        	mBrushStroke.moveTo(mStrokeX[first] + deltaX, mStrokeY[first] + deltaY);
        	for(int x=(first+1); x<=afterLast; x++) {
        		mBrushStroke.lineTo(mStrokeX[x] + deltaX, mStrokeY[x] + deltaY);
        	}
        	mOutputCanvas.drawPath(mBrushStroke, strokePaint);
		} else { // multi color stroke
			// Multi-color mode draws each segment separately and moves the color by the hue,
			// saturation and intensity deltas after each one. Example: 5 points give 4 segments,
			// and the last segment shows the deltas applied three times.
			int startColor = strokePaint.getColor();
			
			// update color after each stroke segment 
			ColorSpaceHSV hsv = new ColorSpaceHSV();

			while (first < afterLast) {
				mBrushStroke.reset();
				
				// PERSISTENT
    	    	mBrushStroke.moveTo(mStrokeX[first] + deltaX, mStrokeY[first] + deltaY);
   				mBrushStroke.lineTo(mStrokeX[first+1] + deltaX, mStrokeY[first+1] + deltaY);
    	    	// Needed on every segment because drawPath uses the paint's current color.
    	    	strokePaint.setColor(startColor);
    	    	mOutputCanvas.drawPath(mBrushStroke, strokePaint);
   	    		
    	 		// bchs color
    	 		hsv.setRGB(startColor);
    	 		
    			if (bchsStrokeColor.mHueDelta != 0) { hsv.addHueRGB(bchsStrokeColor.mHueDelta); }
				if (bchsStrokeColor.mSaturationDelta != 0) { hsv.addSaturationRGB(bchsStrokeColor.mSaturationDelta); }       			
				if (bchsStrokeColor.mIntensityDelta != 0) {	hsv.addValue(bchsStrokeColor.mIntensityDelta); }    			
				startColor = hsv.getRGBfromHSV();

				first++;
				
			}// for stroke points
		}// if random color
	}// drawStroke
	
	// ---------------------------------------------------------------------
	// stroke	- linearisation
	// --------------------------------------------------------------------

	/**
	 * Replaces the stroke by a single horizontal or vertical line through the average position
	 * 
	 * @param pointsSize number of stroke points
	 */
	private void linearize(int pointsSize)
	{
				   		 	
   	 		// Integer averages of all points. Example: (0,0), (10,2), (20,4) average to y 2 and
   	 		// run mostly horizontally, so they become (0,2)-(20,2); equal spans fall to the
   	 		// vertical branch.
   	 		int avgX = 0, avgY = 0;
   	 		
   	 		for(int r=0; r<pointsSize; r++) {
   	 			avgX += mStrokeX[r];
   	 			avgY += mStrokeY[r];
   	 		}
   	 		avgX = avgX / pointsSize;
   	 		avgY = avgY / pointsSize;
   	 		
   	 		
    				// Only indexes 0 and 1 are rewritten; the horizontal case keeps the x of both
    				// ends and the vertical case keeps the y of both ends.
    				if (Math.abs(mStrokeX[0] - mStrokeX[pointsSize-1]) 
    					> 
    					Math.abs(mStrokeY[0] - mStrokeY[pointsSize-1]) ) {
    					// horizontal
    					    					
    					mStrokeY[0] = avgY;
    					mStrokeX[1] = mStrokeX[pointsSize-1];
    					mStrokeY[1] = avgY;
    				} else {
    					// vertical
    					mStrokeX[0] = avgX;
    					mStrokeX[1] = avgX;
    					mStrokeY[1] = mStrokeY[pointsSize-1];
    				}
    			
		
		
	}// linearize

	
	// replace one color by another - useful for HSV space operation
	private int replaceColor(int color)
	{
		
		// Tracks the three closest entries; MAX_VALUE from getColorDistance never passes the
		// strict comparisons, so rejected entries are never ranked and unfilled ranks keep index
		// -1.
		int bestVal = Integer.MAX_VALUE;
		int secondBestVal = Integer.MAX_VALUE;
		int thirdBestVal = Integer.MAX_VALUE;
		int bestValIndex = -1;
		int secondBestValIndex = -1;
		int thirtBestValIndex = -1;
		
		int index = 0;

		int replacedColor = color;
		
		// An empty list returns the color unchanged.
		if (mReplaceColors.size() > 0) {
			int colorRed = ColorFilter.getRedComponent(color);
			int colorGreen = ColorFilter.getGreenComponent(color);
			int colorBlue = ColorFilter.getBlueComponent(color);

			
			// normalize coef. for current color to bright colors will match dark color
			float coef = getNormalizeCoefficient(colorRed, colorGreen, colorBlue);
			
			
			// Normalization makes (50,25,0) and (200,100,0) both become (255,127,0), so entries
			// match by hue and channel ratio rather than brightness.
			int normRed = (int)(colorRed * coef);
			int normGreen = (int)(colorGreen * coef);
			int normBlue = (int)(colorBlue * coef);
			
			normRed = Math.min(normRed, 255);
			normGreen = Math.min(normGreen, 255);
			normBlue = Math.min(normBlue, 255);
			
			for (index = 0; index < mReplaceColors.size(); index++) {
				int r = mReplaceColors.get(index).mNormR;
				int g = mReplaceColors.get(index).mNormG;
				int b = mReplaceColors.get(index).mNormB;
				
				int candidateVal = getColorDistance(normRed, normGreen, normBlue, r, g, b);

				// A new best shifts the old best and second down one rank each.
				if (candidateVal < bestVal)	{
					thirdBestVal = secondBestVal;
					thirtBestValIndex = secondBestValIndex;
					
					secondBestVal = bestVal;
					secondBestValIndex = bestValIndex;
					
					bestVal = candidateVal;
					bestValIndex = index;
				} else if (candidateVal < secondBestVal) {
					thirdBestVal = secondBestVal;
					thirtBestValIndex = secondBestValIndex;
					
					secondBestVal = candidateVal;
					secondBestValIndex = index;
				} else if (candidateVal < thirdBestVal) {
					thirdBestVal = candidateVal;
					thirtBestValIndex = index;
				}
			}// for each color
			
			// replace color ratio STUFF
			if (mReplaceColorRatio1 < 100) {
				// draw one of colors randomly by ration table
				int rnd = mRnd.nextInt(100) + 1;
				
				// The draw is 1..100. Example: ratios 60, 30, 10 pick third for 1..10, second for
				// 11..40, and best for 41..100; an unfilled rank falls back to the best.
				if (rnd <= mReplaceColorRatio3) {
					// third select
					if (thirtBestValIndex >= 0) bestValIndex = thirtBestValIndex;	// otherwise go to best one
				} else if (rnd <= (mReplaceColorRatio2 + mReplaceColorRatio3)) {
					// second select
					if (secondBestValIndex >= 0) bestValIndex = secondBestValIndex;	// otherwise go to best one
				} else {
					// first select -already there
				}
			}
			
			// When every entry was rejected, the input color passes through unchanged.
			if (bestValIndex >= 0) {
				replacedColor = mReplaceColors.get(bestValIndex).mColor;	// default by definition replaced color
			}
			
			// now check variants of color
			if (	(bestValIndex >= 0) 
				&& 	(mReplaceColors.get(bestValIndex).mVariantsCnt > 1)	) {
				
				// Variants are compared in raw, not normalized, channels, starting from the
				// entry's own raw color, so the brightness step nearest the input wins; a variant
				// replaces the color only when strictly closer.
				bestVal = getColorDistance(	colorRed, colorGreen, colorBlue, 
						mReplaceColors.get(bestValIndex).mR,
						mReplaceColors.get(bestValIndex).mG,
						mReplaceColors.get(bestValIndex).mB);
				
				for (index = 0; index < mReplaceColors.get(bestValIndex).mVariantsCnt; index++) {
					int candidateVal = getColorDistance(	colorRed, colorGreen, colorBlue, 
															mReplaceColors.get(bestValIndex).mListR[index],
															mReplaceColors.get(bestValIndex).mListG[index],
															mReplaceColors.get(bestValIndex).mListB[index]);
															
					if (candidateVal < bestVal) {
						bestVal = candidateVal;
						replacedColor = mReplaceColors.get(bestValIndex).mListColor[index];
						
						// quick exit on a very good color match
						if (bestVal < 45) return  replacedColor; 
					}
				}
			}// has variants
						
		}// if has some colors to replace
		
		return replacedColor;
		
	}// replace color
	
	/**
	 * Weighted squared distance in which the dominant channel of the first color counts once and
	 * the other two count twice. A dominant-channel gap above 25 returns MAX_VALUE, which rejects
	 * the candidate. Example: (200,100,50) against (190,110,50) gives 100 + 200 + 0 = 300. Ties
	 * for the dominant channel favor red, then green. The largest result, 5 × 255², fits in an
	 * int.
	 */
	private int getColorDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
		int rDiff = Math.abs(r1-r2);
		int gDiff = Math.abs(g1-g2);
		int bDiff = Math.abs(b1-b2);
		
		int rw=2,gw=1,bw=2;
		
    	int distance = 0;

		int maxVal = Math.max(r1, g1);
		maxVal = Math.max(maxVal, b1);
		
		final int MAX_DIFF = 25;
		
		if (r1 == maxVal) {
			
			if (rDiff > MAX_DIFF) { return Integer.MAX_VALUE; }
			rw=1;
			gw=2;
			bw=2;
		} else if (g1 == maxVal) {
			
			if (gDiff > MAX_DIFF) { return Integer.MAX_VALUE; }
			gw=1;
			rw=2;
			bw=2;
		} else  { // maxVal == b
			if (bDiff > MAX_DIFF) { return Integer.MAX_VALUE; }
			bw=1;
			rw=2;
			gw=2;
		}
		

		distance = (rDiff*rDiff*rw) + (gDiff*gDiff*gw) + (bDiff*bDiff*bw);
		
		return distance;
	}
	
	/**
	 *  @return value for multiply each color to get nearest color of white
	 */
	private float getNormalizeCoefficient(int r, int g, int b) {
		
		// Divides 255 by the largest channel. Example: (100,50,0) gives 2.55. Black takes the red
		// branch and divides by zero in float, which yields infinity rather than an exception.
		int maxVal = Math.max(r, g);
		maxVal = Math.max(maxVal, b);
		
		float coef = 0;
		
		if (maxVal == r) {
			coef = (float)255 / (float)r;
		} else if(maxVal == g) {
			coef = (float)255 / (float)g;
		} else  { // maxVal == b
			coef = (float)255 / (float)b;
		}
		
		return coef;
	}
}
