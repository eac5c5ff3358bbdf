/*
 * Holds one int array per colour channel, each null until assigned.
 */
package cz.briralix.artisticcamera.filters;

public class ChromaticAberrationLinear
{
	public int[] stripDefinitionR;
	public int[] stripDefinitionG;
	public int[] stripDefinitionB;
}
