// Stands in for the platform's base of the schema nodes of PCF files: every element of a PCF file
// is read into one (see current.PCFNodeFactory), those the schema does not name into a plain one.
package com.elnovio.pl.web.schema;

import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

public class AbstractPCFXMLNode extends PLXMLNode {
  public AbstractPCFXMLNode(String elementName) {
    super(elementName);
  }

  public AbstractPCFXMLNode(QName qname) {
    super(qname);
  }
}
