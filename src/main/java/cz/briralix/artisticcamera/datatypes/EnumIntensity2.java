/*
 * Two-step intensity, with LOW at ordinal zero and HIGH at one.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumIntensity2 {
    LOW,
    HIGH
}
