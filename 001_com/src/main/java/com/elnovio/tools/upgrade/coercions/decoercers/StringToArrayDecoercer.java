/*
 * Rewrites a string coerced to an array type by switching on the array's component type. String
 * arrays wrap the expression in an array initializer, char arrays append a toCharArray() member
 * access, Character arrays raise an UpgradeException, and any other component type returns null.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import com.elnovio.tools.upgrade.UpgradeException;

import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

@SuppressWarnings({"UnusedDeclaration"})
public class StringToArrayDecoercer extends Decoercer {
  
  public StringToArrayDecoercer(ITypeAsExpression coercionSite) {
    super(coercionSite);
  }

  public String decoerce() throws UpgradeException {
    IType componentType = _toType.getComponentType();
    if (componentType.equals(JavaTypes.STRING())) {
      // For example, expression text s becomes new String[] {s}.
      return "new String[] {" + getExpressionText() + "}";
    } else if (componentType.equals(JavaTypes.pCHAR())) {
      return memberAccessFix("toCharArray()");
    } else if (componentType.equals(JavaTypes.CHARACTER())) {
      throw new UpgradeException("Implement Character support");
    }
    
    return null;
  }

}
