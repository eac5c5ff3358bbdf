/*
 * Stroke styles: NONE first, then painter-named, sketch, line and pen variants in a fixed ordinal
 * order.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumStrokeModification {
        NONE,
        VAN_GOGH,
        SIGNAC,
        MONET,
        SKETCH,
        LINE,
        PEN_BW_ROUND,
        PEN_COLOR_STRAIGHT,
        PEN_COLOR_ROUND,
        PEN_COLOR_STRAIGHT_DARK,
        PEN_COLOR_ROUND_DARK,
        SKETCH_DARK
    }
