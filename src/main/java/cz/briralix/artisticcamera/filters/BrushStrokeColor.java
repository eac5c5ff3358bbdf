/*
 * Holds brush stroke colour settings as public mutable fields with no behaviour of its own. Both
 * constructors leave every field at its declared starting value, except the four that the longer
 * constructor takes. Field initializers run first, and the assignments in the longer constructor
 * only repeat those same values.
 */
package cz.briralix.artisticcamera.filters;

public class BrushStrokeColor
{

	 public int mTransparency = 255;
     public int mColorTolerance = 0;
     public int mStrokeColorIntensityDelta = 0;
     public int mStrokeColorIntensityRandom = 0;
     public int mColorShift = 0;
     public float mColorSaturationMultiplier = 0.0f;
     public float mColorFilterMultiplier = 0.0f;
     /**
      * The default intensity range is the full 0..255, and nothing here checks that the minimum
      * stays below the maximum.
      */
     public int mMinIntensity = 0;
     public int mMaxIntensity = 255;
     public int mForcedColor = 0;
     public boolean mForceColor = false;
     
     public int mIntensityDelta = 0;
     public float mSaturationDelta = 0.0f;
     public int mHueDelta = 0;
     public int mStrokeEdgeColorIntensityDelta= 0;
     
     public int mIntensityRandom = 0;
     public float mSaturationRandom = 0.0f;
     public int mHueRandom = 0;
     
     public int mColorFilter = 0;
     
     public BrushStrokeColor()
     {
     }
     
	/**
	 * Only alpha, tolerance and the two stroke intensity settings differ from the no-argument
	 * constructor. No range is checked, so an alpha outside 0..255 is stored as given.
	 */
	public BrushStrokeColor(int aAlpha, int aTolerance, int aColorIntensityDelta, int aColorIntensityRandom)
     {
		 super();
    	 mTransparency = aAlpha;
        mColorTolerance = aTolerance;
        mStrokeColorIntensityDelta = aColorIntensityDelta;
        mStrokeColorIntensityRandom = aColorIntensityRandom;
     
        mColorShift = 0;
        mColorSaturationMultiplier = 0.0f;
        mColorFilterMultiplier = 0.0f;
        mMinIntensity = 0;
        mMaxIntensity = 255;
        mForceColor = false;
        
        mIntensityDelta = 0;
        mSaturationDelta = 0.0f;
        mHueDelta = 0;
        mStrokeEdgeColorIntensityDelta = 0;
     }
}
