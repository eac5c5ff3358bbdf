package cz.briralix.artisticcamera.datatypes;

/**
 * There is no NONE value: CGA_CM is ordinal 0 and VGA_PLUS ordinal 6.
 */
public enum EnumVideoCardMode {
    CGA_CM,         // Color mode
    CGA_GR,         // Grayscale mode
    EGA_16,
    EGA_64,
    EGA_64_PLUS,
    VGA,
    VGA_PLUS
}
