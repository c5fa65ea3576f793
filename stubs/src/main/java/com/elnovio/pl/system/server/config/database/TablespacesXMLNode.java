// Stand-in for the platform's node class of the physical tablespaces (or SQL Server file groups) that a
// database's tables of each logical group lie in.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class TablespacesXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "tablespaces";
  public static final XMLAttributeDeclaration<String> ADMIN = new XMLAttributeDeclaration<>("admin", String.class, false);
  public static final XMLAttributeDeclaration<String> OP = new XMLAttributeDeclaration<>("op", String.class, false);
  public static final XMLAttributeDeclaration<String> TYPELIST = new XMLAttributeDeclaration<>("typelist", String.class, false);
  public static final XMLAttributeDeclaration<String> INDEX = new XMLAttributeDeclaration<>("index", String.class, false);
  public static final XMLAttributeDeclaration<String> STAGING = new XMLAttributeDeclaration<>("staging", String.class, false);
  public static final XMLAttributeDeclaration<String> LOB = new XMLAttributeDeclaration<>("lob", String.class, false);

  public TablespacesXMLNode() {
    super(ELEMENT_NAME);
  }

  /** A node of another element that names its tablespaces with these attributes. */
  protected TablespacesXMLNode(String elementName) {
    super(elementName);
  }
}
