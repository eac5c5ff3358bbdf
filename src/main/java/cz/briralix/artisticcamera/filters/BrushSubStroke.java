package cz.briralix.artisticcamera.filters;

public class BrushSubStroke
{
	/**
	 * Constructor
	 *
	 * @param aCount       int: number of substrokes (at most 3)
	 * @param aIntensity   int: at most 128
	 * @param aRadiusDiv   int: radius divider
	 * @param aFullLength  int: flags, FULL_LENGTH for a full length stroke
	 * @param aTransparency int: transparency level for a substrokes (0 - 255)
	 */
	public BrushSubStroke(int aCount, int aIntensity, int aRadiusDiv, int aFullLength, int aTransparency)
	{
	    super();
	
	    mCount = aCount;
	    // Only an upper bound is enforced: 5 becomes 3, while negative values pass through
	    // unchanged.
	    if(mCount > 3)
	    	mCount = 3;
	    
	    mIntensity = aIntensity;
	    // Capped at 128, with no lower bound.
	    if(mIntensity > 128) {
	    	mIntensity = 128;
	    }
	    
	    // Stored unchecked, so zero is accepted here.
	    mRadiusDivider = aRadiusDiv;

	    // Only the FULL_LENGTH bit is tested. For example, 3 gives true and 2 gives false.
	    if((aFullLength & FULL_LENGTH) == FULL_LENGTH)
	    	mFullLength = true;
	    else
	    	mFullLength = false;
	    
	    mTransparency = aTransparency;
	    // Clamped at both ends: 300 becomes 255 and -5 becomes 0.
	    if(mTransparency < 0) {
	    	mTransparency = 0;
	    }
	    else if(mTransparency > 255) {	    	
	    	mTransparency = 255;
	    }
	    
	}

	public BrushSubStroke(int aCount, int aIntensity, int aRadiusDiv, int aFullLength)
	{
	    super();
	
	    mCount = aCount;
	    if(mCount > 3)
	    	mCount = 3;
	    
	    mIntensity = aIntensity;
	    if(mIntensity > 128) {
	    	mIntensity = 128;
	    }
	    
	    mRadiusDivider = aRadiusDiv;

	    if((aFullLength & FULL_LENGTH) == FULL_LENGTH)
	    	mFullLength = true;
	    else
	    	mFullLength = false;
	    
	    // This overload always produces a fully opaque substroke.
	    mTransparency = 255;
	}

	public int mCount;
	public int mIntensity;
	public int mRadiusDivider;
	public final static int FULL_LENGTH = 1;
	public boolean mFullLength;
	public int mTransparency;
}
