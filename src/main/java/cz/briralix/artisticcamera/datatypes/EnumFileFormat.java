/*
 * Two image file formats: JPG at ordinal zero, then PNG.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumFileFormat {
    JPG,
    PNG
}
