/*
 * Five numbered levels; each LEVEL_n has ordinal n minus one, for example LEVEL_3 is 2.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumIntensity5 {
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5
}
