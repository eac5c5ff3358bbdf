/*
 * Stores one colour as an integer hue, a float saturation and an integer value; nothing checks
 * ranges, so any numbers given are kept unchanged.
 */
package cz.briralix.artisticcamera.datatypes;

public class HSV
{
	private int mHue;
	private float mSaturation;
	private int mValue;
	
	/**
	 * Starts in the same all-zero state as setHSV(0, 0.0f, 0).
	 */
	public HSV()
	{
		mHue = 0;
		mSaturation = 0.0f;
		mValue = 0;
	}
	
	public HSV(int aHue, float aSaturation, int aValue)
	{
		super();
		mHue = aHue;
		mSaturation = aSaturation;
		mValue = aValue;		
	}
	
	public void setHSV(int aHue, float aSaturation, int aValue)
	{
		mHue = aHue;
		mSaturation = aSaturation;
		mValue = aValue;
	}

	public int getHue() {
		return mHue;
	}

	public void setHue(int aHue) {
		mHue = aHue;
	}

	public float getSaturation() {
		return mSaturation;
	}

	public void setSaturation(float aSaturation) {
		mSaturation = aSaturation;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int aValue) {
		mValue = aValue;
	}
	
}
