/*
 * Aspect ratio choices; UNKNOWN takes ordinal zero, ahead of the original and fixed ratios.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumAspectRatio {
    UNKNOWN,
    ORIGINAL,
    AR_1_1,
    AR_4_3,
    AR_16_9
}
