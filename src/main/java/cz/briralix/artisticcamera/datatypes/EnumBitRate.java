/*
 * Three bit rate levels declared LOW to HIGH, so ordinals rise with rate.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumBitRate {
    LOW,
    MEDIUM,
    HIGH
}
