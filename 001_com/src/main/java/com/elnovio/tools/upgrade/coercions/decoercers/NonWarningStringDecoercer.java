package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

/**
 * Adds a null-safe call to toString() on the coerced expression.
 */
public class NonWarningStringDecoercer extends Decoercer {
    protected NonWarningStringDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        String line;
        // A null source stays null rather than becoming the text "null".
        line = getExpressionText() + "?.toString()";
        return line;
    }
}
