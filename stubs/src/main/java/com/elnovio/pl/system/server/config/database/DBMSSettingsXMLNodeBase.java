// Stand-in for the platform's base of the node classes of a database kind's own settings.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;

public abstract class DBMSSettingsXMLNodeBase extends PLXMLNode {
  protected DBMSSettingsXMLNodeBase(String elementName) {
    super(elementName);
  }
}
