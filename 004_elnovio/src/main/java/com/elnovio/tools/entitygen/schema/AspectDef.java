/*
 * XML node for an aspect element; its Java class name is built from the enclosing entity's class,
 * e.g. parent com.x.Policy and name Audit give com.x.PolicyAuditAspect.
 */
package com.elnovio.tools.entitygen.schema;

public class AspectDef extends EntityDefBase
{
  private static final String NAME_ATTRIBUTE = "name";
  private static final String DESC_ATTRIBUTE = "desc";

  public AspectDef()
  {
  }

  public String getName()
  {
    return getAttributeValue(NAME_ATTRIBUTE);
  }

  public String getDescription() {
      return getAttributeValue(DESC_ATTRIBUTE);
  }

  public String getJavaClass()
  {
    return getParent().getJavaClass() + getName() + "Aspect";
  }

  public EntityDef getParent()
  {
    return (EntityDef) super.getParent();
  }
}
