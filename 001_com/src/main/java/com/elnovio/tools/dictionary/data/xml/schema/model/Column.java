package com.elnovio.tools.dictionary.data.xml.schema.model;

/**
 * Plain column field; the reference parser records it only in the column map.
 */
public final class Column extends FieldBase {
}
