/*
 * Maps XML element names in entity and typelist metadata files to the node classes the parser
 * should build, so that later code can find definitions by node class. The parser calls createNode
 * for each element. A known name gets a new instance of its mapped class, and any other name gets
 * null. Several element names share a class, e.g. every column-like element becomes a FieldDef.
 */
package com.elnovio.tools.entitygen.schema;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class EntityGenXMLNodeFactory implements XMLNodeFactory<PLXMLNode>, XMLInternData
{
  /**
   * Filled once in the static block and only read afterwards; each mapped class must have an
   * accessible no-argument constructor for createNode to instantiate it.
   */
  private static final HashMap<String, Class<? extends PLXMLNode>> ELEMENT_CLASS_MAP
      = new HashMap<String, Class<? extends PLXMLNode>>();

  static
  {
    ELEMENT_CLASS_MAP.put("entity", EntityDef.class);
    ELEMENT_CLASS_MAP.put("nonPersistentEntity", EntityDef.class);
    ELEMENT_CLASS_MAP.put("delegate", EntityDef.class);
    ELEMENT_CLASS_MAP.put("component", EntityDef.class);
    ELEMENT_CLASS_MAP.put("subtype", EntityDef.class);
    ELEMENT_CLASS_MAP.put("viewEntity", EntityDef.class);
    ELEMENT_CLASS_MAP.put("extension", EntityExtensionDef.class);
    ELEMENT_CLASS_MAP.put("internalExtension", EntityExtensionDef.class);
    ELEMENT_CLASS_MAP.put("viewEntityExtension", EntityExtensionDef.class);
    ELEMENT_CLASS_MAP.put("column", FieldDef.class);
    ELEMENT_CLASS_MAP.put("typekey", FieldDef.class);
    ELEMENT_CLASS_MAP.put("foreignkey", FieldDef.class);
    ELEMENT_CLASS_MAP.put("array", FieldDef.class);
    ELEMENT_CLASS_MAP.put("onetoone", FieldDef.class);
    ELEMENT_CLASS_MAP.put("edgeForeignKey", FieldDef.class);
    ELEMENT_CLASS_MAP.put("viewEntityColumn", FieldDef.class);
    ELEMENT_CLASS_MAP.put("viewEntityLink", FieldDef.class);
    ELEMENT_CLASS_MAP.put("viewEntityName", FieldDef.class);
    ELEMENT_CLASS_MAP.put("viewEntityTypekey", FieldDef.class);
    ELEMENT_CLASS_MAP.put("computedcolumn", FieldDef.class);
    ELEMENT_CLASS_MAP.put("computedtypekey", FieldDef.class);
    ELEMENT_CLASS_MAP.put("componentref", FieldDef.class);
    ELEMENT_CLASS_MAP.put("typelist", TypelistCodegenInfo.class);
    ELEMENT_CLASS_MAP.put("typelistextension", TypelistExtensionCodegenInfo.class);
    ELEMENT_CLASS_MAP.put("internaltypelistextension", TypelistExtensionCodegenInfo.class);
    ELEMENT_CLASS_MAP.put("typecode", TypecodeCodegenInfo.class);
    ELEMENT_CLASS_MAP.put("aspect", AspectDef.class);
    ELEMENT_CLASS_MAP.put("implementsEntity", ImplementsEntityDef.class);
    ELEMENT_CLASS_MAP.put("collection", FieldDef.class);
    ELEMENT_CLASS_MAP.put("events", EventsDef.class);
  }

  @Override
  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes)
  {
    // The qualified name is turned into a string before lookup, so the keys must match that string
    // form exactly.
    Class<? extends PLXMLNode> nodeClass = ELEMENT_CLASS_MAP.get(XMLUtilities.qnameToString(qname));
    PLXMLNode result;
    if (nodeClass != null) {
        try {
            // Reflection failures are wrapped as unchecked exceptions, since createNode declares
            // no checked exceptions.
            result = nodeClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    } else
      result = null;
    return result;
  }

  /**
   * Always opts into XMLInternData interning.
   */
  public boolean shouldIntern()
  {
    return true;
  }

}
