/*
 * Node for an implementsEntity element, naming a delegate that an extension declares it
 * implements.
 */
package com.elnovio.tools.entitygen.schema;

import gw.xml.parser2.PLXMLNode;

public class ImplementsEntityDef extends PLXMLNode
{
  private static final String NAME_ATTRIBUTE = "name";

  public ImplementsEntityDef()
  {
  }

  public String getName()
  {
    return getAttributeValue(NAME_ATTRIBUTE);
  }
}
