/*
 * Declares an empty class with no fields or methods, so its instances carry no state.
 */
package cz.briralix.artisticcamera.filters;

public class BrushStrokeBitmap 
{
}
