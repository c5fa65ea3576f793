// Stands in for the platform's schema node of the PCF element <ReferencedIterator>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ReferencedIteratorNode extends AbstractPCFXMLNode {
  public static final String WIDGET = "widget";
  public static final String VALUETYPE = "valueType";
  public static final String FLAGS = "flags";

  public ReferencedIteratorNode() {
    super("ReferencedIterator");
  }
}
