package com.elnovio.tools.dictionary.data;

import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Reference to an entity field and the table it is stored in.
 */
public class DBFieldReference
{

  private String _tableName;
  private IEntityType _entityType;
  private String _fieldName;
  private IType _fieldType;
  private IEntityPropertyInfo _fieldData;

  private String _tableNameLower;
  private String _fieldNameLower;

  /**
   * Equality ignores case and uses only the table name and field name.
   */
  public static DBFieldReference createReferenceByField( IEntityType entity, IEntityPropertyInfo field )
  {
    return new DBFieldReference( entity, field );
  }

  /**
   * Return the correct java String representation of the field's data type.
   *
   * @return java String representation of the field's data type.
   */
  public String getJavaFieldTypeName()
  {
    // The order is link, typekey, array; the first match wins.
    if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isLink())
    {
      return _fieldData.getFeatureType().getRelativeName();
    }
    else if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isTypekey())
    {
      return InternalMethods.asIEntityPropInfoInternal(_fieldData).asTypekey().getFeatureType().getRelativeName();
    }
    else if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isArray())
    {
      // For example, component type "Contact" gives "Contact[]".
      return InternalMethods.asIEntityPropInfoInternal(_fieldData).asArray().getComponentEntityType().getRelativeName() + "[]";
    }
    else
    {
      return _fieldData.getFeatureType().getRelativeName();
    }
  }


  /**
   * Return the correct ADT string representation of the field's data type length.
   *
   * @return ADT string representation of the field's data type length.
   */
  public String getADTFieldLengthString()
  {
    IDataType dataType = DataTypes.get( _fieldData );
    if ( dataType != null )
    {
      Integer length = dataType.asConstrainedDataType().getLength( null, null );
      // A type with no length yields "" rather than "null".
      if ( length != null )
      {
        return "" + length;
      }
    }

    return "";
  }

  /**
   * Return the correct ADT string representation of the field's data type precision.
   *
   * @return ADT string representation of the field's data type precision.
   */
  public String getADTFieldPrecisionString()
  {
    IDataType dataType = DataTypes.get( _fieldData );
    // Precision and scale are reported only for decimal-based types. Every other type gives "".
    if ( dataType != null && dataType.asPersistentDataType().isDecimalBased() )
    {
      return "" + dataType.asPersistentDataType().getPrecision();
    }
    return "";
  }

  /**
   * Return the correct ADT string representation of the field's data type scale.
   *
   * @return ADT string representation of the field's data type scale.
   */
  public String getADTFieldScaleString()
  {
    IDataType dataType = DataTypes.get( _fieldData );
    if ( dataType != null && dataType.asPersistentDataType().isDecimalBased() )
    {
      return "" + dataType.asPersistentDataType().getScale();
    }
    return "";
  }

  /**
   * Return the value pulled from the type list of the field's data type.
   *
   * @return String value pulled from the type list of the field's data type.
   */
  public String getADTFieldTypeListName()
  {
    // Like the other getADTField getters, this returns "" instead of null when the field is not of
    // this kind.
    if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isTypekey())
    {
      return InternalMethods.asIEntityPropInfoInternal(_fieldData).asTypekey().getFeatureType().getRelativeName();
    }
    else
    {
      return "";
    }
  }

  /**
   * Return the FK name pulled from the field's data type.
   *
   * @return String value pulled from the FK of the field's data type.
   */
  public String getADTFieldFKEntity()
  {
    if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isLink())
    {
      return _fieldData.getFeatureType().getRelativeName();
    }
    else
    {
      return "";
    }
  }

  /**
   * Return the array name pulled from the field's data type.
   *
   * @return String value pulled from the array of the field's data type.
   */
  public String getADTFieldArrayEntity()
  {
    if ( InternalMethods.asIQueryablePropertyInfoInternal(_fieldData).isArray())
    {
      return InternalMethods.asIEntityPropInfoInternal(_fieldData).asArray().getComponentEntityType().getRelativeName();
    }
    else
    {
      return "";
    }
  }

  /**
   * Return the correct ADT string representation of the field's data type.
   *
   * @param fullString whether the string returned should be the full syntax ie with FK or Array associations
   * @return ADT string representation of the field's data type.
   */
  public String getADTFieldTypeName( boolean fullString )
  {
    // Links, typekeys and arrays are checked before monetary amounts and plain data types. For
    // example, fullString gives "Foreign Key to Contact", otherwise "Foreign Key".
    if ( InternalMethods.asIQueryablePropertyInfoInternal( _fieldData).isLink())
    {
      return fullString ? "Foreign Key to " + _fieldData.getFeatureType().getRelativeName() : "Foreign Key";
    }
    else if ( InternalMethods.asIQueryablePropertyInfoInternal( _fieldData).isTypekey())
    {
      return fullString ? "Type Key of type " + InternalMethods.asIEntityPropInfoInternal(_fieldData).asTypekey().getFeatureType().getRelativeName() : "Type Key";
    }
    else if ( InternalMethods.asIQueryablePropertyInfoInternal( _fieldData).isArray())
    {
      return fullString ? "Array of " + InternalMethods.asIEntityPropInfoInternal( _fieldData).asArray().getComponentEntityType().getRelativeName() : "Array";
    }
    else if ( _fieldData instanceof IMonetaryAmountPropertyInfo )
    {
      return "MonetaryAmount";
    }
    else
    {
      IDataType dataType = DataTypes.get( _fieldData );
      if ( dataType != null )
      {
        return dataType.getName();
      }
    }

    // Reached only when the field has no data type.
    return  "Unknown data type";
  }

  private DBFieldReference( IEntityType rootEntity, IEntityPropertyInfo field )
  {
    initFromClassAndField( rootEntity, field );
  }

  private void initFromClassAndField( IEntityType entityClass, IEntityPropertyInfo field )
  {
    _entityType = entityClass;
    _fieldData = field;
    _fieldName = field.getName();
    // The table name must be non-null, because it is lower-cased below.
    _tableName = TableMetadata.getTableName( _entityType );
    _fieldType = _fieldData.getFeatureType();

    // Lower-cased copies make equals and hashCode case-insensitive. For example, "CC_Claim.ID"
    // equals "cc_claim.id".
    _tableNameLower = _tableName.toLowerCase();
    _fieldNameLower = _fieldName.toLowerCase();
  }

  public String getTableName()
  {
    return _tableName;
  }

  public IEntityType getEntityType()
  {
    return _entityType;
  }

  public String getFieldName()
  {
    return _fieldName;
  }

  public IType getFieldType()
  {
    return _fieldType;
  }

  public boolean equals( Object obj )
  {
    if ( this == obj )
      return true;
    if ( obj == null || getClass() != obj.getClass() )
      return false;

    DBFieldReference ref = ( DBFieldReference ) obj;

    // Entity type and field type take no part in equality.
    return ref._tableNameLower.equals( _tableNameLower ) && ref._fieldNameLower.equals( _fieldNameLower );
  }

  public int hashCode()
  {
    int result;
    result = ( _tableNameLower != null ? _tableNameLower.hashCode() : 0 );
    result = 29 * result + ( _fieldNameLower != null ? _fieldNameLower.hashCode() : 0 );
    return result;
  }

  public String toString()
  {
    // The original case is kept for display.
    return _tableName + "." + _fieldName;
  }
}
