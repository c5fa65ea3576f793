/*
 * Rewrites a coercion to BigInteger based on the unboxed source type and returns null for any
 * source it does not recognize. Sources typed by a type variable are never treated as real.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.java.JavaTypes;

public class BigIntegerDecoercer extends Decoercer {
    public BigIntegerDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public boolean isReal() {
        if (!super.isReal()) return false;
        if (_fromType instanceof ITypeVariableType) {
            // subtype depends on what T is
            return false;
        }
        return true;
    }

    @Override
    public String decoerce() {
        IType type = unbox(_fromType);
        if (type.isPrimitive()) {
            return constructorFix();
        }
        if (type.equals(JavaTypes.NUMBER())) {
            return constructorFix(memberAccessFix("intValue()"));
        }
        if (JavaTypes.IDIMENSION().isAssignableFrom(type)) {
            // Dimension values go through toNumber()?.intValue(), so a null number stays null
            // inside the constructor argument; for example, d becomes new
            // T(d?.toNumber()?.intValue()).
            return constructorFix(memberAccessFix("toNumber()?.intValue()"));
        }
        // String and BigDecimal sources both use the same toBigInteger() member access.
        if (type.equals(JavaTypes.STRING())) {
            return memberAccessFix("toBigInteger()");
        }
        if (type.equals(JavaTypes.BIG_DECIMAL())) {
            return memberAccessFix("toBigInteger()");
        }
        return null;
    }
}
