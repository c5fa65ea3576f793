// Stands in for the platform's entity type: the type "entity.<Name>" of one entity of the data
// model, made by the entity type loader (com.elnovio.commons.entity.type2.CarbonEntityTypeLoader)
// from the entity's metadata (com.elnovio.commons.metadata.internal.loader2.MetadataLoader).
package gw.entity;

import gw.lang.reflect.IType;

import java.util.List;

public interface IEntityType extends IType {
  /** Its members: the entity's fields as properties, its supertype's and delegates' included. */
  IEntityTypeInfo getTypeInfo_Entity();

  /** Whether the entity has a table. */
  boolean isPersistent();

  /** The entity this one is a subtype of, or null. */
  IEntityType getSupertype_Entity();

  /** The root of its subtype hierarchy (itself for a root entity). */
  IEntityType getRootType();

  List<IEntityType> getImmediateSubtypes();

  /** Every subtype, their subtypes included. */
  List<IEntityType> getAllSubtypes();
}
