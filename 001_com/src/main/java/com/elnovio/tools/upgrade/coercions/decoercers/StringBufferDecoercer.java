/*
 * Decoerces a coercion site by returning the result of constructorFix, inherited from Decoercer;
 * the constructor only passes the site to the superclass.
 */
package com.elnovio.tools.upgrade.coercions.decoercers;

import gw.lang.parser.expressions.ITypeAsExpression;

@SuppressWarnings({"UnusedDeclaration"})
public class StringBufferDecoercer extends Decoercer {

  public StringBufferDecoercer(ITypeAsExpression coercionSite) {
    super(coercionSite);
  }

  public String decoerce() {
    return constructorFix();
  }
}
