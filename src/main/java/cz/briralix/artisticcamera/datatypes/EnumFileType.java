/*
 * Kinds of list entries: four directory variants first, then FILE last.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumFileType {
    DIR,
    DIR_PIC,
    DIR_PARENT,
    DIR_FAV,

    FILE
}
