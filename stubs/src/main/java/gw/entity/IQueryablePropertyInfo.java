// Stands in for the platform's property of an entity type that queries can name: one field.
package gw.entity;

import gw.lang.reflect.IPropertyInfo;

public interface IQueryablePropertyInfo extends IPropertyInfo {
  /** The entity type that declares the field. */
  IEntityType getOwnersType_Entity();

  boolean isHidden_Entity();
}
