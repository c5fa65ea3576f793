// Stands in for the platform's field of an entity's metadata: one column, typekey, foreignkey,
// array or onetoone element of an entity file or of an extension of it.
package com.elnovio.commons.metadata.schema.dm2;

import java.util.Collection;

public interface IFieldNode {
  String getName();

  /** The column name: the columnName attribute, else the field's name (a foreign key's plus "ID"). */
  String getColumnName();

  /** Whether the field is a column of a table: of its entity's, or of those that implement its delegate. */
  boolean isColumnInDb();

  String getDescription();

  /** Whether the field comes from the customer's configuration (config/extensions). */
  boolean isCustomerExtension();

  boolean isDeprecated();

  Collection<? extends ITagNode> getTags();

  boolean isExportable();

  boolean isLoadable();

  boolean isNullok();

  boolean isOverwrittenInStagingTable();

  ScriptabilityType getGetterScriptability();

  ScriptabilityType getSetterScriptability();

  /** The entity whose file declares the field. */
  EntityNodeBase getOwner();
}
