// Stands in for the platform's property of a foreign key field.
package gw.entity;

public interface ILinkPropertyInfo extends IEntityPropertyInfo {
  /** Whether an array of the entity it refers to is made of this foreign key. */
  boolean hasAssociatedArrays();
}
