// Stands in for the platform's property of an entity type backed by a field of its metadata.
package gw.entity;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

public interface IEntityPropertyInfo extends IQueryablePropertyInfo {
  /** The entity type that declares the field. */
  IEntityType getOwnersType();

  boolean isColumn();

  boolean isLink();

  boolean isArray();

  boolean isTypekey();

  /** This property as array property; only for an array. */
  IArrayPropInfoInternal asArray();

  /** This property as typekey property; only for a typekey. */
  ITypekeyPropertyInfo asTypekey();

  /** Whether an entity file declares the field. */
  boolean isColumnInDMFile();
}
