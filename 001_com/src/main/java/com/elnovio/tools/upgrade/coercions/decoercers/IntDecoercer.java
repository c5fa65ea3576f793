package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

/**
 * Adds a null-safe call to intValue() on the coerced expression.
 */
public class IntDecoercer extends Decoercer {
    protected IntDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        // A null source yields null rather than failing to unbox.
        return "(" + getExpressionText() + ")?.intValue()";
    }

}
