// Stands in for the platform's key of an array association: the elements' field it maps by, with
// the type of its values and the names of the accessors a key.
package com.elnovio.commons.metadata.schema.dm2;

public abstract class ArrayAssociationMapNodeBase {
  /** The field's path from the element, e.g. "Contact.Role". */
  public abstract String getField();

  public abstract String getFieldType();

  public abstract String getGetterName();

  public abstract String getSetterName();
}
