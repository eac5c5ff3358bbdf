/*
 * Empty type with no fields or methods; it carries no data.
 */
package cz.briralix.artisticcamera.datatypes;

public class CodecFilterParams {
}
