/*
 * Holds stroke step settings in package-private fields, so only classes in this package can read
 * or change them. The four-argument constructor sets the first four fields, and the rest keep
 * their initial values, such as 100 for the occurrence percentage and the random selection count.
 */
package cz.briralix.artisticcamera.filters;

public class BrushStrokeSteps
{
	int mStrokeStep = 1;
	int mStrokeMaxSteps = 1;
	int mNextStrokeStep = 1;
	float mNextStrokeStepRandomDivider = 3.0f;
	int mOccurencePercentage = 100;
	int mStrokeMinSteps = 1;
		
	boolean mRound = true;
	boolean mLinear = false;
	boolean mRandomSelection = false;
	int mRandomSelectionCount = 100;
	
	int mOnePointMultiplyStart = 0;
	
	public BrushStrokeSteps()
	{
	}
	
	public BrushStrokeSteps(int aStrokeStep, int aStrokeMaxSteps, int aNextStrokeStep, float aNextStrokeStepRandDivider)
	{
		super();
		mStrokeStep = aStrokeStep;
		mStrokeMaxSteps = aStrokeMaxSteps;
		mNextStrokeStep = aNextStrokeStep;
		mNextStrokeStepRandomDivider = aNextStrokeStepRandDivider;
	}
}
