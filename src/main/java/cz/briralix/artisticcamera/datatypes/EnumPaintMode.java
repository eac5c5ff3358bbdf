/*
 * Paint modes: NONE at ordinal zero, then HUNT and PASTEL.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumPaintMode {
    NONE,
    HUNT,
    PASTEL
}
