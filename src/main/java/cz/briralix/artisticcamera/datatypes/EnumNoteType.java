/*
 * Note shapes: two rectangle variants followed by two ellipse variants.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumNoteType {
    RECTANGLE_1,
    RECTANGLE_2,
    ELLIPSE_1,
    ELLIPSE_2
}
