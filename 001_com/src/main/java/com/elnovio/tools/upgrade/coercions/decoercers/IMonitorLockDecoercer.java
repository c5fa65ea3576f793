/*
 * Rewrites the coercion only when the target's generic type is List or a subtype of List, using a
 * null-safe toList() call; every other target yields null.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.java.JavaTypes;

public class IMonitorLockDecoercer extends Decoercer {
    public IMonitorLockDecoercer(final ITypeAsExpression coercionSite) {
        super(coercionSite);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public String decoerce() {
        if (JavaTypes.LIST().isAssignableFrom(_toType.getGenericType())) {
            return memberAccessFix("toList()");
        }
        return null;
    }

}
