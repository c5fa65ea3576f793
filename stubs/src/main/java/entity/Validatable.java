// Stands in for the platform's generated interface of the Validatable delegate: an entity
// instance that validation rules check, by its entity type.
package entity;

import gw.entity.IEntityType;

public interface Validatable {
  IEntityType getIntrinsicType();
}
