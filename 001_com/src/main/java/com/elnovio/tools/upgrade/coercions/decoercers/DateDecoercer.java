/*
 * Rewrites a date coercion by source type: Number and Calendar sources are wrapped in a
 * constructor of the target type, and any other source is passed to
 * DateFormat.getDateInstance().parse.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

public class DateDecoercer extends Decoercer {
    protected DateDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        if (_fromType.equals(JavaTypes.NUMBER())) {
            return constructorFix(memberAccessFix("longValue()"));
        }
        else if (_fromType.equals(TypeSystem.getByFullName("java.util.Calendar"))) {
            return constructorFix(memberAccessFix("Time"));
        }
        else if (_fromType.equals(JavaTypes.IDIMENSION())) {
            // Dimension sources yield null. The final else receives every remaining source type,
            // not only strings.
            return null;
        }
        else {
            // parse the string
            return "java.text.DateFormat.getDateInstance().parse(" + getExpressionText() + ")";
        }
    }
}
