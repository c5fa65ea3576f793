// Stands in for the platform's schema node of the PCF element <ReferencedIterator>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ReferencedIteratorNode extends PLXMLNode {
  public static final String WIDGET = "widget";
  public static final String VALUETYPE = "valueType";
  public static final String FLAGS = "flags";

  public ReferencedIteratorNode() {
    super("ReferencedIterator");
  }
}
