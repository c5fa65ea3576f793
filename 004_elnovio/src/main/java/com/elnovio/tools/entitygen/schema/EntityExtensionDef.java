/*
 * XML node for extension elements; unlike EntityDef, it takes its name only from the entityName
 * attribute.
 */
package com.elnovio.tools.entitygen.schema;

public class EntityExtensionDef extends EntityDefBase
{
  private static final String ENTITY_NAME_ATTRIBUTE = "entityName";
  private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";

  public EntityExtensionDef()
  {
  }

  public String getJavaClass()
  {
    return getAttributeValue(JAVA_CLASS_ATTRIBUTE);
  }

  public String getName()
  {
    return getAttributeValue(ENTITY_NAME_ATTRIBUTE);
  }
}
