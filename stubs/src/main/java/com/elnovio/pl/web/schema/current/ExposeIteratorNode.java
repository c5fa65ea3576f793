// Stands in for the platform's schema node of the PCF element <ExposeIterator>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ExposeIteratorNode extends AbstractPCFXMLNode {
  public static final String NAME = "name";
  public static final String WIDGET = "widget";
  public static final String VALUETYPE = "valueType";
  public static final String FLAGS = "flags";

  public ExposeIteratorNode() {
    super("ExposeIterator");
  }
}
