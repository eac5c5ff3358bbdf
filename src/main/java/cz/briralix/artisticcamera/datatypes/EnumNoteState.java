/*
 * Six note states; READY has ordinal zero and DESELECT is last.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumNoteState {
        READY,
        SECOND,
        DIRECTION,
        DONE,
        SELECTED,
        DESELECT
    }
