/*
 * Pairs an array field with one of its associations and one map of that association, yielding the
 * names and types needed to generate a keyed view of the array. When the association is an array,
 * the view's type gains "[]" and its name gains "s".
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationMapNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ArrayAssociationNodeBase;

public class EntityGenAssociativeArrayPartition {
  
  private EntityGenArrayField _parent;
  private ArrayAssociationNodeBase _association;
  private ArrayAssociationMapNodeBase _map;

  public EntityGenAssociativeArrayPartition(EntityGenArrayField parent, ArrayAssociationNodeBase association, ArrayAssociationMapNodeBase map) {
    _parent = parent;
    _association = association;
    _map = map;
  }
  
  public boolean hasGetter() {
    return _association.isHasGetter();
  }

  public boolean hasSetter() {
    return _association.isHasSetter();
  }
  
  public String getType() {
    return _association.getArray().getArrayEntity() + (_association.isArray() ? "[]" : "");
  }
  
  /**
   * Uses only the last dotted segment of the map's field: parent "Contacts", field "x.Role" and an
   * array association give "ContactsByRoles".
   */
  public String getName() {
    String field = _map.getField();
    int i = field.lastIndexOf( '.' );
    if( i != -1 ) {
      field = field.substring( i + 1 );
    }
    return _parent.getName() + "By" + field + (_association.isArray() ? "s" : "");
  }
  
  public String getGetterName() {
    return _map.getGetterName();
  }
  
  public String getSetterName() {
    return _map.getSetterName();
  }

  public String getNameWithFirstLetterCapped() {
    String name = getName();
    return name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
  }

  public String getFieldType() {
    return _map.getFieldType();
  }
}
