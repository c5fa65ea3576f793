/*
 * Node for every field-like element; only the name attribute is read.
 */
package com.elnovio.tools.entitygen.schema;

import gw.xml.parser2.PLXMLNode;

public class FieldDef extends PLXMLNode
{
  private static final String NAME_ATTRIBUTE = "name";

  public FieldDef()
  {
  }

  public String getName()
  {
    return getAttributeValue(NAME_ATTRIBUTE);
  }
}
