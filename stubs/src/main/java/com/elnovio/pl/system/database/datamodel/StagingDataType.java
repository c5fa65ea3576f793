// Stands in for the platform's data type of a staging column, a class for each kind of column
// (its class name names the kind, e.g. VarcharDataType): a value column stores the values of its
// field's data type (a string value type in characters, a java.math.BigDecimal as a decimal, whole
// numbers, booleans and dates as such, anything else as bytes) with that type's length, precision
// and scale; a key column (KeyDataType, TypeKeyDataType) stores the key of another row.
package com.elnovio.pl.system.database.datamodel;

import gw.datatype.IConstrainedDataType;
import gw.datatype.IDataType;
import gw.datatype.IPersistentDataType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public abstract class StagingDataType implements IDataType, IConstrainedDataType, IPersistentDataType {
  private final String _name;
  private final IType _valueType;
  private final IDataType _valueDataType;

  /** A column of a field's values. */
  protected StagingDataType(IDataType valueDataType) {
    _name = valueDataType.getName();
    _valueType = valueDataType.getValueType();
    _valueDataType = valueDataType;
  }

  /** A column of keys. */
  protected StagingDataType(String name) {
    _name = name;
    _valueType = TypeSystem.get(Long.class);
    _valueDataType = null;
  }

  /** The data type of a staging column of a field of that data type. */
  static StagingDataType of(IDataType dataType) {
    if (dataType.asPersistentDataType().isCharacterBased()) {
      return new VarcharDataType(dataType);
    } else if (dataType.asPersistentDataType().isDecimalBased()) {
      return new DecimalDataType(dataType);
    }
    switch (dataType.getValueType().getName()) {
      case "java.lang.Integer": case "java.lang.Long": case "java.lang.Short": case "int": case "long": case "short":
        return new IntegerDataType(dataType);
      case "java.lang.Boolean": case "boolean":
        return new BitDataType(dataType);
      case "java.util.Date":
        return new DatetimeDataType(dataType);
      default:
        return new BlobDataType(dataType);
    }
  }

  public String getName() {
    return _name;
  }

  public IType getValueType() {
    return _valueType;
  }

  public IConstrainedDataType asConstrainedDataType() {
    return this;
  }

  public IPersistentDataType asPersistentDataType() {
    return this;
  }

  public Integer getLength(Object context, Object value) {
    return _valueDataType == null ? null : _valueDataType.asConstrainedDataType().getLength(context, value);
  }

  public boolean isCharacterBased() {
    return _valueDataType != null && _valueDataType.asPersistentDataType().isCharacterBased();
  }

  public boolean isDecimalBased() {
    return _valueDataType != null && _valueDataType.asPersistentDataType().isDecimalBased();
  }

  public boolean hasLength() {
    return _valueDataType != null && _valueDataType.asPersistentDataType().hasLength();
  }

  public int getLength() {
    return _valueDataType == null ? 0 : _valueDataType.asPersistentDataType().getLength();
  }

  public int getPrecision() {
    return _valueDataType == null ? 0 : _valueDataType.asPersistentDataType().getPrecision();
  }

  public int getScale() {
    return _valueDataType == null ? 0 : _valueDataType.asPersistentDataType().getScale();
  }
}
