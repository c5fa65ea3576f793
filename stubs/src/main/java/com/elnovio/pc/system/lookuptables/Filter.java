// Stands in for the platform's node of a filter of a lookup table: <Filter field="..."
// valuePath="..." exactMatch="..."/> keeps the rows whose field matches the value at the path.
package com.elnovio.pc.system.lookuptables;

import gw.xml.parser2.PLXMLNode;

public class Filter extends PLXMLNode {
  public Filter() {
    super("Filter");
  }
}
