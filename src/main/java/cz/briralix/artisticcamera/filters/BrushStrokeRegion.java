/*
 * Holds four integer bounds and a random delta as public fields, all zero until set.
 */
package cz.briralix.artisticcamera.filters;

public class BrushStrokeRegion
{
	public int mLeft = 0;
	public int mRight = 0;
	public int mTop = 0;
	public int mBottom = 0;
	public int mRandomDelta = 0;
	
	public BrushStrokeRegion()
	{
	}
}
