/*
 * Holds string constants for the HTML data dictionary: directory prefixes, the stylesheet and
 * script file names, and the names of the table description text files.
 */
package com.elnovio.tools.dictionary.data.html.util;

public class DataDictionaryHtmlResourceKey {
    /**
     * Each directory constant ends with a slash, so a file name can be appended directly.
     */
    public static final String DIR_RESOURCE = "res/";
    public static final String DIR_DATA = "data/";
    public static final String DIR_TYPELIST = "typelist/";

    public static final String CSS_RESOURCE = "dictionary.css";
    public static final String JS_RESOURCE = "dictionaryui.js";

    public static final String ENTITY_TABLE_DESCRIPTION_TXT = "entityTableDescriptions.txt";
    public static final String TYPELIST_TABLE_DESCRIPTION_TXT = "typelistTableDescriptions.txt";
}
