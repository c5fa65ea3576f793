/*
 * Describes an entity's column field for code generation. Its Java type comes from the column's
 * data type, and it is required at creation exactly when the column is not nullable.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.types.ColumnComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;

import gw.datatype.IDataType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;

public class EntityGenColumnField extends EntityGenField {
  public EntityGenColumnField( IColumnNode fieldData ) {
    super( fieldData );
  }

  public boolean isFieldRequiredAtCreation() {
    return !getFieldData().isNullok();
  }

  public ClassName getType() {
    return new ClassName( getTypeAsClass().getName() );
  }
  
  public Class getPropertyCacheClass() {
    return ColumnPropertyInfoCache.class;
  }

  public Class getDynPropertyClass() {
    return ColumnDynPropertyInfo.class;
  }

  public Class getComponentPropertyClass() {
    return ColumnComponentPropertyInfoCache.class;
  }

  /**
   * A value type backed by a Java class yields that class; any other value type, including null,
   * falls back to Object, so getType always has a class to name.
   */
  protected Class getTypeAsClass() {
    IDataType dataType = getFieldData().getDataType();
    IType valueType = dataType.getValueType();
    Class<?> valueClass;
    if( valueType instanceof IJavaBackedType ) {
      valueClass = ((IJavaBackedType)valueType).getBackingClass();
    } else {
      valueClass = Object.class;
    }
    return valueClass;
  }

  protected IColumnNode getFieldData() {
    return (IColumnNode)super.getFieldData();
  }

  public boolean isColumn() {
    return true;
  }
}
