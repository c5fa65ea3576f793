/*
 * Describes a typekey field to the generator. It flags itself as a typekey and ties the field to
 * the typekey property-info, dynamic-property and component-property classes. Its declared type
 * comes from the Java class of the field's typelist, and resolving that type fails when the
 * typelist has no Java class.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.types.TypekeyComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;

import gw.entity.TypeKey;

public class EntityGenTypekeyField extends EntityGenField {

  public EntityGenTypekeyField(ITypekeyNode fieldData) {
    super(fieldData);
  }

  /**
   * A field is required at creation exactly when its node does not allow null.
   */
  public boolean isFieldRequiredAtCreation() {
    return !getFieldData().isNullok();
  }

  /**
   * The second ClassName argument is false only when the typelist's name equals the owning
   * entity's name; for example, typelist "Foo" on entity "Foo" yields a class name built with
   * false.
   */
  public ClassName getType() {
    TypelistNode typelist = getTypelistMD();
    if (typelist.getJavaClassName() != null) {
      boolean shouldImport = !typelist.getName().equals(getFieldData().getOwner().getEntityName());
      return new ClassName(typelist.getJavaClassName(), shouldImport);
    } else {
      throw new IllegalStateException("Can't generate code referencing typelist " + typelist.getName() + ". It does not have Java code.");
    }
  }

  private TypelistNode getTypelistMD() {
    return getFieldData().getTypelistData();
  }

  public Class getPropertyCacheClass() {
   return TypekeyPropertyInfoCache.class;
  }

  public Class getDynPropertyClass() {
    return TypekeyDynPropertyInfo.class;
  }

  public Class getComponentPropertyClass() {
    return TypekeyComponentPropertyInfoCache.class;
  }

  protected Class getTypeAsClass() {
    return TypeKey.class;
  }

  /**
   * Casts the inherited field data so this class can reach the typelist and owner accessors.
   */
  protected ITypekeyNode getFieldData() {
    return (ITypekeyNode) super.getFieldData();
  }

  public boolean isTypekey() {
    return true;
  }
}
