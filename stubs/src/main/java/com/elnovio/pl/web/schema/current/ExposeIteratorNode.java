// Stands in for the platform's schema node of the PCF element <ExposeIterator>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ExposeIteratorNode extends PLXMLNode {
  public static final String NAME = "name";
  public static final String WIDGET = "widget";
  public static final String VALUETYPE = "valueType";
  public static final String FLAGS = "flags";

  public ExposeIteratorNode() {
    super("ExposeIterator");
  }
}
