/*
 * Stroke lengths: NONE at ordinal zero, then SHORT through LONG in rising order.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumStrokeLength {
    NONE,
    SHORT,
    MEDIUM,
    LONG
}
