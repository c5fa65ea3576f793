// Stands in for the platform's node of a lookup table in config/lookuptables/lookuptables.xml: a
// <LookupTable code="..."> whose <Filter> children narrow its rows.
package com.elnovio.pc.system.lookuptables;

import gw.xml.parser2.PLXMLNode;

public class LookupTable extends PLXMLNode {
  public LookupTable() {
    super("LookupTable");
  }
}
