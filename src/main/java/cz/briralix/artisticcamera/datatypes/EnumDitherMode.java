/*
 * Dither levels; NONE first, then HIGH down to LOW, unlike the rising order in EnumBitRate.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumDitherMode {
    NONE,
    HIGH,
    MEDIUM,
    LOW
}
