/*
 * Flash modes, with NONE at ordinal zero ahead of the five named modes.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumCameraFlashMode {
    NONE,
    AUTO,
    ON,
    OFF,
    REDEYE,
    TORCH
}
