package com.elnovio.tools.dictionary.data.xml.schema.model;

/**
 * Delegate element; the reference parser registers it as neither persistent nor loadable.
 */
public final class Delegate extends EntityBase {
}
