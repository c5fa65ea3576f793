/*
 * Node for a typecode element, exposing its code attribute; the node factory builds it.
 */
package com.elnovio.tools.entitygen.schema;

import gw.xml.parser2.PLXMLNode;

public class TypecodeCodegenInfo extends PLXMLNode
{
  private static final String CODE_ATTRIBUTE_NAME = "code";

  public String getCode()
  {
    return getAttributeValue(CODE_ATTRIBUTE_NAME);
  }
}
