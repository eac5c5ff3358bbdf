/*
 * Groups brush stroke direction detection settings as public fields. The three-argument
 * constructor sets the first three fields and leaves the rest at their initial values.
 */
package cz.briralix.artisticcamera.filters;

public class BrushStrokeDirection
{
	public int mFirstDetectionDelta = 1;
	public int mDetectionSteps = 0;
	public int mDetectionDelta = 1;
	
	public int mDetectionMin = 0;
	public int mDetectionMax = 65;
	/**
	 * Both start at -1, unlike the minimum of 0 and maximum of 65 just above.
	 */
	public int mDetectionStartMin = -1;
	public int mDetectionStartMax = -1;
	
	public BrushStrokeDirection()
	{
	}
	
	public BrushStrokeDirection(int aFirstDetecDelta, int aDetecSteps, int aDetecDelta)
	{
		super();		
		mFirstDetectionDelta = aFirstDetecDelta;
		mDetectionSteps = aDetecSteps;
		mDetectionDelta = aDetecDelta;
	}
}
