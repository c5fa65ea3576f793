/*
 * XML node for entity-like elements such as entity, delegate, component and subtype, as mapped by
 * the node factory.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;

public class EntityDef extends EntityDefBase
{
  private static final String ENTITY_ATTRIBUTE = "entity";
  private static final String NAME_ATTRIBUTE = "name";
  private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";

  public EntityDef()
  {
  }

  public String getJavaClass()
  {
    return getAttributeValue(JAVA_CLASS_ATTRIBUTE);
  }

  public String getName()
  {
    // Prefers the name attribute and falls back to the entity attribute when name is absent.
    String name = getAttributeValue(NAME_ATTRIBUTE);
    if (name == null) {
        name = getAttributeValue(ENTITY_ATTRIBUTE);
    }
    return name;
  }

  public boolean isGenerateCode() {
    return super.isGenerateCode()
            && !DelegateNode.isSpecialDelegate(getName());  // never generate "special" delegates
  }
}
