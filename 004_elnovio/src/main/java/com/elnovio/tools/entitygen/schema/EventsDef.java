/*
 * Node for an events element; only its presence is ever checked.
 */
package com.elnovio.tools.entitygen.schema;

import gw.xml.parser2.PLXMLNode;

public class EventsDef extends PLXMLNode
{
  public EventsDef()
  {
  }
}
