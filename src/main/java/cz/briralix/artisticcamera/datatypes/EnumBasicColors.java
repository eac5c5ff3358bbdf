/*
 * Eight named colors; ordinal zero is CYAN and the last is GREEN.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumBasicColors {
    CYAN,
    BLUE,
    VIOLET,
    MAGENTA,
    RED,
    ORANGE,
    YELLOW,
    GREEN
}
