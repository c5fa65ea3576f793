/*
 * Rewrites an array-to-collection coercion as an explicit null-safe toSet() or toList() call on
 * the array expression, chosen by the target's generic type.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.java.JavaTypes;

public class ArrayToCollectionDecoercer extends Decoercer {
    public ArrayToCollectionDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @Override
    public String decoerce() {
        if (JavaTypes.SET().isAssignableFrom(_toType.getGenericType())) {
            return memberAccessFix("toSet()");
        }
        String text = memberAccessFix("toList()");
        // A target that List is assignable to, such as Collection or List itself, needs no cast;
        // any other target gets an as cast to its name.
        if (!_toType.getGenericType().isAssignableFrom(JavaTypes.LIST())) {
            text += " as " + _toType.getName();
        }
        return text;
    }
}
