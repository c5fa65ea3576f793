/*
 * Rewrites a coercion to BigDecimal by choosing a constructor call, a member access or nothing,
 * based on the unboxed source type. isReal also rejects sources whose type is a type variable.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.api.financials.IMoney;
import gw.internal.gosu.parser.CompoundType;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

public class BigDecimalDecoercer extends Decoercer {
    public BigDecimalDecoercer(final ITypeAsExpression coercionSite) {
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
        return decoerceImpl(type);
    }

    /**
     * Checks the cases in order and returns the first match. For example, an Integer source
     * unboxes to int and gives new T(expr). A compound type tries each of its component types
     * recursively and uses the first one that yields text, or returns null if none does.
     */
    private String decoerceImpl(IType type) {
        if (type.isPrimitive()) {
            return constructorFix();
        }
        if (type.equals(JavaTypes.NUMBER())) {
            // A plain Number is first turned into a double through a null-safe doubleValue(), and
            // that result becomes the constructor argument.
            return constructorFix(memberAccessFix("doubleValue()"));
        }
        if (type.equals(JavaTypes.BIG_INTEGER())) {
            return constructorFix();
        }
        if (type.equals(JavaTypes.STRING())) {
            return memberAccessFix("toBigDecimal()");
        }
        // Any IMoney subtype passes its amount through getAmount().
        if (TypeSystem.get(IMoney.class).isAssignableFrom(type)) {
            return memberAccessFix("getAmount()");
        }
        if (type instanceof CompoundType) {
            for (IType ct : ((CompoundType) type).getTypes()) {
                String text = decoerceImpl(ct);
                if (text != null) return text;
            }
        }
        return null;
    }
}
