package com.elnovio.tools.dictionary.data.xml.schema.model;

/**
 * Derived column field; the reference parser records it only in the column map.
 */
public final class DerivedColumn extends FieldBase {
}
