/*
 * Holds three integer angles and a float strength, all zero until assigned.
 */
package cz.briralix.artisticcamera.filters;

public class ChromaticAberrationRadial
{
	public int angle1;
	public int angle2;
	public int angle3;
	public float strength;
}
