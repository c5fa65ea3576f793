// Stand-in for the platform's node class of how a database's statistics are gathered (its attributes
// kept as written).
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;

public class DatabasestatisticsXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "databasestatistics";

  public DatabasestatisticsXMLNode() {
    super(ELEMENT_NAME);
  }
}
