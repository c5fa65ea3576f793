/*
 * Rewrites a key coercion as a null-safe ID access on the expression; for example, e becomes
 * e?.ID, or (e)?.ID for arithmetic expressions.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

public class KeyDecoercer extends Decoercer {
    public KeyDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        return memberAccessFix("ID");
    }
}
