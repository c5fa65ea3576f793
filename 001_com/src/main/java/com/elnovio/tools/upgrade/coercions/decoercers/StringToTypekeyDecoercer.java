/*
 * Rewrites a string coerced to a typekey type. A literal becomes a reference to a TC_ constant
 * built from its upper-cased value, and any other expression becomes a call to the type's get
 * method with the expression's text.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ILiteralExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.parser.expressions.ITypeAsExpression;

@SuppressWarnings({"UnusedDeclaration"})
public class StringToTypekeyDecoercer extends Decoercer {

  public StringToTypekeyDecoercer(ITypeAsExpression coercionSite) {
    super(coercionSite);
  }

  public String decoerce() {
    if (_expression instanceof ILiteralExpression) {
      // Any literal reaching this branch must be a string literal for the cast to succeed.
      String value = ((IStringLiteralExpression) _expression).getValue();
      return _toType.getName() + ".TC_" + makeValidJavaIdentifierPart(value.toUpperCase());
    }
    return _toType.getName() + ".get(" + getExpressionText() + ")";
  }
}
