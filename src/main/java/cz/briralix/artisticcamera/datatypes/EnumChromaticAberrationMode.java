/*
 * Chromatic aberration layouts: none, radial, vertical or horizontal, with NONE at ordinal zero.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumChromaticAberrationMode {
    NONE,
    RADIAL,
    VERTICAL,
    HORIZONTAL
}
