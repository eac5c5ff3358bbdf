package cz.briralix.artisticcamera.datatypes;

// Definice orientace zarizeni
public enum EnumOrientation {
    /**
     * There are only two values: PORTRAIT is ordinal 0 and LANDSCAPE ordinal 1.
     */
    PORTRAIT,
    LANDSCAPE
}
