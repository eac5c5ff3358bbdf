package cz.briralix.artisticcamera.datatypes;

/**
 * getEnum maps ints back through values(), so declaration order is the contract. Inserting,
 * removing or reordering any constant shifts the ordinal of every later one.
 */
public enum EnumFilters {
    NONE,

    /**
     * BLUR is ordinal 1, the first real filter, and getEnum(1) returns it.
     */
    BLUR,                                   // Blur
    BRIGHTNESS,                             // Brightness
    CONTRAST,                               // Contrast
    INVERT,                                 // Invert
    SATURATION,                             // Saturation
    SHARPEN,                                // Sharpen
    FADEOUT,                                // Fadeout

    SPEECH_BUBBLE,                          // Speech Bubble
    SCALE,                                  // Scale

    /**
     * Each reserved entry holds an ordinal. Renaming one into a new filter leaves every later
     * ordinal unchanged, while deleting it shifts them all down.
     */
    RSV_BASIC_10,                           // Reserved
    RSV_BASIC_11,                           // Reserved
    RSV_BASIC_12,                           // Reserved

    CARTOON,                                // Cartoon
    IMPRESSIONISM,                          // Impressionism

    INTERLACE,                              // The interlace effect
    MORPH,                                  // Morph

    PIXELATE,                               // Pixelate
    RASTERIZE,                              // Rasterize
    ILLUSTRATION,                           // Illustration
    POINTILLISM,                            // Pointillism
    CHARCOAL,                               // Charcoal
    ASCII,                                  // ASCII Art
    PAINTING,                               // Painting
    CANVAS,                                 // Canvas
    COLOR_SHIFT,                            // Color Shift

    COLORIZE_BW,                            // Colorize_BW
    SEPIA,                                  // Sepia
    VINTAGE,                                // Vintage
    MONOCHROME,                             // Monochrome
    COLD,                                   // Cold
    WARM,                                   // Warm
    DUO_CHROME,                             // Duo-Chrome
    COLOR_NEO,                              // Color Neo
    VELVET,                                 // Velvet

    RSV_COLOR_11,                           // Reserved
    RSV_COLOR_12,                           // Reserved

    BW_PHOTO,                               // B/W
    PHOTO_LOWKEY,                           // Low key
    PHOTO_HIGHKEY,                          // High key
    VIGNETTE,                               // Vignette
    BW_COLOR_FILTERS,                       // BW + Color Filters
    X_PROCESS,                              // Cross Process
    X_RAY,                                  // X-Ray Photo
    LIGHT_LEAK,                             // Light Leak
    FILM_DUST,                              // Film Dust
    CHROMATIC_ABERRATION,                   // Chromatic Aberration
    OLD_PHOTOGRAPHY,                        // Old Photography
    CYANOTYPE,                              // Cyanotype Blue
    AIRBRUSH,                               // Airbrush Paint
    COMICS,                                 // Comics


        PAPER,                                  // Paper
        POP_ART,                                // Pop-art
        WARHOL_4,                               // Warhol_4
        WATERCOLOR,                             // Watercolor
        PENCIL,                                 // Pencil Sketch

    RSV_ART_20,                                 // Reserved
    RSV_ART_21,                                 // Reserved
    RSV_ART_22,                                 // Reserved
    RSV_ART_23,                                 // Reserved
    RSV_ART_24,                                 // Reserved

    // ----------  Resize and Rotating  ----------
        TRIM,                                   // Trim
        MIRROR,                                 // Mirror
        DRAW,                                   // Draw

        RSV_SIZE_04,                                // Reserved
        RSV_SIZE_05,                                // Reserved
        RSV_SIZE_06,                                // Reserved
        RSV_SIZE_07,                                // Reserved
        RSV_SIZE_08,                                // Reserved
        RSV_SIZE_09,                                // Reserved
        RSV_SIZE_10,                                // Reserved
        RSV_SIZE_11,                                // Reserved
        RSV_SIZE_12,                                // Reserved

        OLD_GRAPHICS_CARD,                      // Old Graphics Card
        GAME_CONSOLE,                           // Game Console
        CRT_TV,                                 // CRT TV
        NEWSPAPERS,                             // Newspapers
        DITHER,                                 // Dither

        RSV_GROUP1_06,                          // Reserved
        RSV_GROUP1_07,                          // Reserved
        RSV_GROUP1_08,                          // Reserved
        RSV_GROUP1_09,                          // Reserved
        RSV_GROUP1_10,                          // Reserved
        RSV_GROUP1_11,                          // Reserved
        RSV_GROUP1_12,                          // Reserved

        FLARE,                                  // Flare
        DAWN,                                   // Dawn
        RAIN,                                   // Rain
        BLUE_METAL,                             // Blue Metal
        LINEAR,                                 // Linear
        MOSAIC,                                 // Mosaic
        SILHOUETTE,                             // Silhouette

        RSV_GROUP2_08,                          // Reserved
        RSV_GROUP2_09,                          // Reserved
        RSV_GROUP2_10,                          // Reserved
        RSV_GROUP2_11,                          // Reserved
        RSV_GROUP2_12,                          // Reserved


    /**
     * Its ordinal equals the count of constants before it, NONE and reserved entries included.
     */
    FILTERS_END,                            // Pocet filtru

    /**
     * Every constant from here on has an ordinal above FILTERS_END.ordinal(), which separates them
     * from filters.
     */
    GROUP_ARTISTIC,
    GROUP_BASIC,
    GROUP_COLOR,
    GROUP_PHOTO,
    GROUP_STRUCTURE,
    GROUP_MODERN,

    GROUP_FAVORITE,
    GROUP_MAIN,

    FAV_ADD,

    ADD_SELECT_LAYER,
    EDIT_SELECT_LAYER,

    MAIN_CAMERA,
    MAIN_OPEN_SHARE,
    MAIN_OPEN_IMAGE,
    MAIN_OPEN_VIDEO,
    MAIN_SAVE,
    MAIN_SHARE,
    MAIN_SETTINGS,
    MAIN_HELP,

    /**
     * Its ordinal equals the number of constants declared before it.
     */
    END;                                    // Pocet ikon


    /**
     * A linear scan over values() that gives the same result as filter.ordinal(), or -1 only when
     * filter is null.
     */
    public static int getOrdinal(EnumFilters filter) {
        int     retval;

        retval  = -1;
        for(EnumFilters eF : EnumFilters.values()) {
            if(eF == filter) {
                retval = eF.ordinal();
            }
        }

        return retval;
    }

    /**
     * Zero and negative input both return NONE, and getEnum(2) returns BRIGHTNESS. Input of
     * values().length or more throws ArrayIndexOutOfBoundsException.
     */
    public static EnumFilters getEnum(int ordinal) {
        EnumFilters retval;

        retval = NONE;
        if(ordinal > 0) {
            retval = EnumFilters.values()[ordinal];
        }

        return retval;
    }
}
