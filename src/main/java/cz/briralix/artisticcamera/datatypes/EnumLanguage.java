/*
 * Language choices; PHONE comes first, ahead of the eight named languages.
 */
package cz.briralix.artisticcamera.datatypes;

public enum EnumLanguage {
    PHONE,
    ENGLISH,
    GERMAN,
    CZECH,
    SLOVAK,
    POLISH,
    SPAIN,
    PORTUGUESE,
    ITALIAN
}
