/*
 * Four numbered levels; LEVEL_1 has ordinal zero and LEVEL_4 ordinal three.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumIntensity4 {
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4
}
