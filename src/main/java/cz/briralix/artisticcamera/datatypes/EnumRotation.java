/*
 * Rotation choices: none, ninety degrees clockwise, or ninety degrees counterclockwise.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumRotation {
    NONE,
    CW_90,
    CCW_90
}
