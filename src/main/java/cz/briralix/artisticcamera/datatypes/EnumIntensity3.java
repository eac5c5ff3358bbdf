/*
 * Intensity levels with NONE at ordinal zero before LOW, MEDIUM and HIGH.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumIntensity3 {
    NONE,
    LOW,
    MEDIUM,
    HIGH
}
