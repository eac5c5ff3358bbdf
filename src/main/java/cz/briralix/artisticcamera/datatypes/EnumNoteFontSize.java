/*
 * Four note font sizes declared from SMALL to LARGE, so ordinals rise with size.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumNoteFontSize {
    SMALL,
    NORMAL,
    BIG,
    LARGE
}
