/*
 * Marks a field from an array element; the reference parser records it as an array back-reference.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

public final class Array extends FieldBase {
}
