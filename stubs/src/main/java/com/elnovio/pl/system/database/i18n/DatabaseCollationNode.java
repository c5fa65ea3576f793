// Stands in for the platform's node class of one database collation: a <Collation> naming the
// kind of database (its dbtype, e.g. h2), the language and collation strength it serves, and the
// database's name of the collation.
package com.elnovio.pl.system.database.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class DatabaseCollationNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "Collation";
  public static final XMLAttributeDeclaration<String> DBTYPE = new XMLAttributeDeclaration<>("dbtype", String.class, true);
  public static final XMLAttributeDeclaration<String> LANGUAGE = new XMLAttributeDeclaration<>("language", String.class, true);
  public static final XMLAttributeDeclaration<String> STRENGTH = new XMLAttributeDeclaration<>("strength", String.class, false);
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, true);

  public DatabaseCollationNode() {
    super(ELEMENT_NAME);
  }
}
