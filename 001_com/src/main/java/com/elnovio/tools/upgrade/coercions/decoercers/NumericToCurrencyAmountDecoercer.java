/*
 * Wraps numeric sources in a constructor of the target type, and money sources through their
 * Amount, and returns null for any other source.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.api.financials.IMoney;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class NumericToCurrencyAmountDecoercer extends Decoercer {
    public NumericToCurrencyAmountDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        IType type = unbox(_fromType);
        int rank = getTypeRank(type);
        // Ranks 1 through 9 cover the ranked primitives up to double, plus BigInteger and
        // BigDecimal. Dimensions (10), booleans (11) and strings (100) fall through to the next
        // check.
        if (rank <= BIG_DECIMAL_RANK) {
            return constructorFix();
        }
        if (TypeSystem.get(IMoney.class).isAssignableFrom(_fromType)) {
            return constructorFix(memberAccessFix("Amount"));
        }
        return null;
    }
}
