/*
 * Game console modes: NONE at ordinal zero, then three generations in rising order.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumGameConsoleMode {
    NONE,
    GENERATION_1,
    GENERATION_2,
    GENERATION_3
}
