/*
 * Rewrites coercions in the primitive family either as a parse call for string sources or as an as
 * cast to the unboxed target. Through isReal, rewriting is limited to implicit conversions that go
 * from a higher rank to a lower one.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.IAdditiveExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

/**
 * Does the job of many primitive coercers.
 */
public class PrimitiveDecoercer extends Decoercer {
    protected PrimitiveDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        IType toType = unbox(_toType);
        IType boxedToType = box(_toType);
        if (_fromType.equals(JavaTypes.STRING()) && toType.isPrimitive()) {
            // For example, a String source with target int gives the boxed type's name followed by
            // .parseInt(expr).
            String line = boxedToType.getName() + ".parse" + capitalizeFirst(toType.getName()) + "(" +
                getExpressionText() + ")";
            return line;
        }
        toType = unbox(_toType);
        String line = getExpressionText();
        if (needsParens()) {
            line = '(' + line + ')';
        }
        return line + " as " + toType.getName();
    }

    @Override
    public boolean isReal() {
        if (!super.isReal()) {
            return false;
        }
        IType fromType = unbox(_fromType);
        IType toType = unbox(_toType);
        if (fromType.equals(toType)) {
            return false;
        }
        // For example, long (5) to int (4) goes on to the checks below, while int (4) to long (5)
        // returns false here.
        int fromRank = getTypeRank(fromType);
        int toRank = getTypeRank(toType);

        // don't downcast or straight box
        if (fromRank <= toRank) {
            return false;
        }

        // int sum narrowed to int or smaller
        if (fromRank == INT_RANK && toRank <= INT_RANK && _expression instanceof IAdditiveExpression) {
            // For example, a + b of type int that is narrowed to short keeps its implicit
            // coercion.
            return false;
        }

        // don't fixit explicit casts
        return isImplicit();
    }
}
