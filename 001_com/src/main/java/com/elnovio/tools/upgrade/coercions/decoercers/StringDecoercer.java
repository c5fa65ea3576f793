/*
 * Decoerces a coercion site by returning the result of castFix, inherited from Decoercer; the
 * constructor only passes the site on.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

@SuppressWarnings({"UnusedDeclaration"})
public class StringDecoercer extends Decoercer {

  public StringDecoercer(ITypeAsExpression coercionSite) {
    super(coercionSite);
  }

  public String decoerce() {
    return castFix();
  }
}
