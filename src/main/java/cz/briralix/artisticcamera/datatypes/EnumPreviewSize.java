/*
 * Preview sizes: full, half or quarter, with FULL at ordinal zero.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumPreviewSize {
    FULL,
    HALF,
    QUARTER
}
