package com.elnovio.tools.dictionary.data;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

/**
 * A field reference for cross-referencing data by field.
 */
public class DBFieldReference {
	/**
	 * Identity is the table name plus the field name, compared without case. The entity type and
	 * the field type are not part of equality.
	 */
	private String _tableName;
	private IEntityType _entityType;
	private String _fieldName;
	private IType _fieldType;
	private IEntityPropertyInfo _fieldData;
	private String _tableNameLower;
	private String _fieldNameLower;

	public static DBFieldReference createReferenceByField(IEntityType entity,
	                                                      IEntityPropertyInfo field) {
		return new DBFieldReference(entity, field);
	}

	/**
	 * Returns the relative name of the Java type of this field
	 */
	public String getJavaFieldTypeName() {
		// Links and typekeys are checked before arrays. Only arrays get a "[]" suffix, applied to
		// the component entity's name.
		if (_fieldData.isLink()) {
			return _fieldData.getFeatureType().getRelativeName();
		} else if (_fieldData.isTypekey()) {
			return _fieldData.asTypekey().getFeatureType().getRelativeName();
		} else if (_fieldData.isArray()) {
			return _fieldData.asArray().getComponentEntityType().getRelativeName() + "[]";
		} else {
			return _fieldData.getFeatureType().getRelativeName();
		}
	}

	/**
	 * Returns the field length for use in the ADT
	 */
	public String getADTFieldLengthString() {
		IDataType dataType = DataTypes.get(_fieldData);
		if (dataType != null) {
			// Returns "" when the field has no data type or the type reports no length.
			Integer length = dataType.asConstrainedDataType().getLength(null, null);
			if (length != null) {
				return "" + length;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns the field precision for use in the ADT
	 */
	public String getADTFieldPrecisionString() {
		IDataType dataType = DataTypes.get(_fieldData);
		// Returns "" unless the persistent type is decimal-based. Scale below follows the same
		// rule.
		if ((dataType != null) && (dataType.asPersistentDataType().isDecimalBased())) {
			return "" + dataType.asPersistentDataType().getPrecision();
		} else {
			return "";
		}
	}

	/**
	 * Returns the field scale for use in the ADT
	 */
	public String getADTFieldScaleString() {
		IDataType dataType = DataTypes.get(_fieldData);
		if ((dataType != null) && (dataType.asPersistentDataType().isDecimalBased())) {
			return "" + dataType.asPersistentDataType().getScale();
		} else {
			return "";
		}
	}

	/**
	 * Returns the name of the typelist name if this field is a type code
	 */
	public String getADTFieldTypeListName() {
		if (_fieldData.isTypekey()) {
			return _fieldData.asTypekey().getFeatureType().getRelativeName();
		} else {
			return "";
		}
	}

	/**
	 * Returns the name of the entity this field refers to if it's a foreign key
	 */
	public String getADTFieldFKEntity() {
		if (_fieldData.isLink()) {
			return _fieldData.getFeatureType().getRelativeName();
		} else {
			return "";
		}
	}

	/**
	 * Returns the name of the entity this field refers to if it's an array key
	 */
	public String getADTFieldArrayEntity() {
		if (_fieldData.isArray()) {
			return _fieldData.asArray().getComponentEntityType().getRelativeName();
		} else {
			return "";
		}
	}

	/**
	 * Returns the type name displayed in the ADT
	 */
	public String getADTFieldTypeName(boolean fullString) {
		// With fullString false, only the category ("Foreign Key", "Type Key" or "Array") is
		// returned, without the target name. Other fields show their data type's name.
		if (_fieldData.isLink()) {
			return fullString ? "Foreign Key to " + _fieldData.getFeatureType().getRelativeName() : "Foreign Key";
		} else if (_fieldData.isTypekey()) {
			return fullString ? "Type Key of type " + _fieldData.asTypekey().getFeatureType().getRelativeName() : "Type Key";
		} else if (_fieldData.isArray()) {
			return fullString ? "Array of " + _fieldData.asArray().getComponentEntityType().getRelativeName() : "Array";
		} else {
			IDataType dataType = DataTypes.get(_fieldData);
			if (dataType != null) {
				return dataType.getName();
			} else {
				return "Unknown data type";
			}
		}
	}

	private DBFieldReference(IEntityType rootEntity, IEntityPropertyInfo field) {
		initFromClassAndField(rootEntity, field);
	}

	private void initFromClassAndField(IEntityType entityClass, IEntityPropertyInfo field) {
		_entityType = entityClass;
		_fieldData = field;
		_fieldName = field.getName();

		// The lower-case copies are built once here because equals and hashCode read only them.
		_tableName = TableMetadata.getTableName(_entityType);
		_fieldType = _fieldData.getFeatureType();

		_tableNameLower = _tableName.toLowerCase();
		_fieldNameLower = _fieldName.toLowerCase();
	}

	public String getTableName() {
		return _tableName;
	}

	public IEntityType getEntityType() {
		return _entityType;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public IType getFieldType() {
		return _fieldType;
	}

	public boolean equals(Object obj) {
		// Two references whose names differ only in case are equal, and hashCode agrees with this.
		DBFieldReference ref = (DBFieldReference) obj;
		return (ref._tableNameLower.equals(_tableNameLower) && ref._fieldNameLower.equals(_fieldNameLower));
	}

	public int hashCode() {
		int result;
		result = (_tableNameLower != null ? _tableNameLower.hashCode() : 0);
		result = 29 * result + (_fieldNameLower != null ? _fieldNameLower.hashCode() : 0);
		return result;
	}

	public String toString() {
		// Uses the original casing, not the lower-case keys used for equality.
		return _tableName + '.' + _fieldName;
	}
}
