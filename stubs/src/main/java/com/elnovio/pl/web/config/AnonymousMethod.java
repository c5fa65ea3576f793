// Stand-in for the platform's anonymous method of a PCF: the Gosu of one attribute of an element
// (value="...", visible="..."), compiled as a method of the PCF's type. No Gosu of PCF files is
// compiled here, so no PCF has any (see PCFSymbolScope); the upgrade tool asks for their parse trees
// to be kept.
package com.elnovio.pl.web.config;

import gw.lang.parser.IParsedElement;
import gw.xml.parser2.PLXMLNode;

public class AnonymousMethod {
  private static volatile boolean _parseTreeInfoCollection;

  private final PCFElementConfig _config;
  private final String _attributeName;
  private final IParsedElement _expression;

  public AnonymousMethod(PCFElementConfig config, String attributeName, IParsedElement expression) {
    _config = config;
    _attributeName = attributeName;
    _expression = expression;
  }

  /** Keeps the parse tree of each anonymous method compiled from now on (getExpression). */
  public static void enableParseTreeInfoCollection() {
    _parseTreeInfoCollection = true;
  }

  public PCFElementConfig getConfig() {
    return _config;
  }

  /** The element whose attribute holds the code. */
  public PLXMLNode getPCFNode() {
    return _config.getXMLNode();
  }

  public String getAttributeName() {
    return _attributeName;
  }

  /** The parsed code of the attribute. */
  public IParsedElement getExpression() {
    return _expression;
  }
}
