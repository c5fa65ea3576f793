/*
 * Produces no rewrite text for array-to-entity-query coercion sites, because decoerce returns null
 * for every site.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

public class ArrayToEntityQueryDecoercer extends Decoercer {
    public ArrayToEntityQueryDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        return null;
    }
}
