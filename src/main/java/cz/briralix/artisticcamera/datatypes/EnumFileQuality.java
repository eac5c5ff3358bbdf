/*
 * Three quality levels declared HIGH to LOW, so ordinal zero is HIGH.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumFileQuality {
    HIGH,
    MEDIUM,
    LOW
}
