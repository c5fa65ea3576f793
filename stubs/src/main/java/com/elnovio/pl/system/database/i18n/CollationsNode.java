// Stands in for the platform's node class of the database collations file (collations.xml): a
// <Collations> holding, for each kind of database, the collation it uses for a language's
// collation strength.
package com.elnovio.pl.system.database.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class CollationsNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "Collations";
  public static final XMLChildListDeclaration<DatabaseCollationNode> COLLATIONS =
      new XMLChildListDeclaration<>(DatabaseCollationNode.ELEMENT_NAME, DatabaseCollationNode.class);

  public CollationsNode() {
    super(ELEMENT_NAME);
  }
}
