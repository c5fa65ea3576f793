/*
 * Rewrites a collection-to-array coercion as a null-safe toTypedArray() call on the expression,
 * adding parentheses when the expression is arithmetic or a block.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

public class CollectionToArrayDecoercer extends Decoercer {
    public CollectionToArrayDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        return memberAccessFix("toTypedArray()");
    }
}
