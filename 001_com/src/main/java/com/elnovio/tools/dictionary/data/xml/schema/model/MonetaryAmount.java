/*
 * Monetary-amount field kind, bound with only FieldBase's attributes and elements.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

public final class MonetaryAmount extends FieldBase {
}
