/*
 * Four morph kinds: up, down, and twisting left or right.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumMorphType {
    UP,
    DOWN,
    TWIST_LEFT,
    TWIST_RIGHT
}
