/*
 * Rewrites a string literal coerced to an enum-like Java type into a reference to the matching
 * constant field. It reflects over the target's backing class, reads each field of that same type,
 * and compares the literal with the constant's private iName from the commons-lang Enum base
 * class. Non-literal expressions and unmatched names yield null, and any reflection failure
 * surfaces as an UpgradeException.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import com.elnovio.tools.upgrade.UpgradeException;

import gw.internal.gosu.parser.expressions.StringLiteral;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Field;

@SuppressWarnings({"UnusedDeclaration"})
public class StringToApacheEnumDecoercer extends Decoercer {

  public StringToApacheEnumDecoercer(ITypeAsExpression coercionSite) {
    super(coercionSite);
  }

  public String decoerce() throws UpgradeException {
    if (_expression instanceof StringLiteral) {
      String name = ((StringLiteral) _expression).getValue();

      Class backingClass = ((IJavaType) _toType).getBackingClass();
      Field[] fields = backingClass.getFields();
      for (Field field : fields) {
        // Only fields declared with the backing class as their type are candidates;
        // field.get(null) reads them as static fields.
        if (field.getType().equals(backingClass)) {
          try {
            Object o = field.get(null);
            // Read the enum constant's private name to match it against the literal
            Field f = org.apache.commons.lang.enums.Enum.class.getDeclaredField("iName");
            f.setAccessible(true);
            Object iName = f.get(o);
            if (name.equals(iName)) {
              // For example, a field RED whose iName equals the literal yields the backing class
              // name followed by ".RED".
              return backingClass.getName() + "." + field.getName();
            }
          } catch (Exception e) {
            throw new UpgradeException(e);
          }
        }
      }
    }
    return null;
  }

}
