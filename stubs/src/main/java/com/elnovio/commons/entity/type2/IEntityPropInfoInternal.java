// Stands in for the platform's internal view of an entity property: its field's metadata.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IFieldNode;

import gw.entity.IEntityPropertyInfo;

public interface IEntityPropInfoInternal extends IEntityPropertyInfo, IQueryablePropertyInfoInternal {
  IFieldNode getFieldNode();

  /** Whether the field is a column of the table of the entity type that has the property. */
  boolean isColumnInDb();

  boolean isExportable();

  /** Whether the field comes from the customer's configuration. */
  boolean isExtension();

  boolean isImportable();

  boolean allowNullValue();

  /** The field's default value as its metadata gives it, or null. */
  Object getDefaultValue();

  String getDescription_Entity();

  /** This property as array property; only for an array. */
  IArrayPropInfoInternal asArray();

  /** This property as typekey property; only for a typekey. */
  ITypekeyPropInfoInternal asTypekey();
}
