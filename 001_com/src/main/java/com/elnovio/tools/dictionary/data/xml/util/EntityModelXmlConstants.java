/*
 * Names of the entity-model XML's elements and attributes, as string constants for code that reads
 * or writes the XML by name; ELEM_ constants name elements and ATTR_ constants name attributes.
 * Many values equal names in the JAXB annotations of the schema model classes, so changing a value
 * here without changing the matching annotation makes the two disagree. Some constants under
 * different headings share one string because the XML reuses a name in different contexts, so
 * matching by value alone cannot tell them apart.
 */
package com.elnovio.tools.dictionary.data.xml.util;

public class EntityModelXmlConstants {

  public static final String ENTITY_MODEL_XML_SCHEMA_NS_URI
      = "http://www.elnovio.com/entityModel/1.0";
  
  /* Root element */
  
  public static final String ELEM_ENTITY_MODEL = "entityModel";
  
  /* Root element attributes */
  
  public static final String ATTR_APP_NAME = "appName";
  /**
   * Together with ATTR_APP_NAME, ATTR_MODEL_VERSION and ATTR_CREATED, this is an attribute of the
   * entityModel root element, not of an entity.
   */
  public static final String ATTR_APP_VERSION = "appVersion";
  public static final String ATTR_MODEL_VERSION = "modelVersion";
  public static final String ATTR_CREATED = "created";
  
  /* Entities */

  public static final String ELEM_DELEGATE = "delegate";
  
  public static final String ELEM_ENTITY = "entity";

  public static final String ELEM_ENTITY_SUBTYPE = "subtype";
  
  public static final String ELEM_ENTITY_SUPERTYPE = "superType";
  
  public static final String ELEM_TYPELIST = "typelist";
  
  public static final String ELEM_DELEGATE_TO = "delegateto";
  
  public static final String ELEM_TARGET_ENTITY = "targetEntity";
  
  public static final String ELEM_TARGET_TYPELIST = "targetTypelist";
  
  /**
   * Same text as ATTR_DESCRIPTION, because TypeList reads description as a child element while
   * FieldBase reads it as an attribute.
   */
  public static final String ELEM_DESCRIPTION = "description";
  
  public static final String ATTR_ID = "id";
  
  public static final String ATTR_IDREF = "idref";
  
  public static final String ATTR_TABLENAME = "tableName";
  
  public static final String ATTR_IS_VERSIONABLE = "isVersionable";
  
  public static final String ATTR_IS_TEMPORARY = "isTemporary";
  
  public static final String ATTR_IS_EDITABLE = "isEditable";
  
  public static final String ATTR_IS_KEYABLE = "isKeyable";
  
  public static final String ATTR_IS_EXPORTABLE = "isExportable";
  
  public static final String ATTR_IS_EXTENDABLE = "isExtendable";
  
  public static final String ATTR_IS_LOADABLE = "isLoadable";
  
  public static final String ATTR_IS_OVERWRITTEN_IN_STAGINGTABLE = "isOverwrittenInStagingTable";
  
  public static final String ATTR_IS_ABSTRACT = "isAbstract";
  
  public static final String ATTR_IS_FINAL = "isFinal";
  
  public static final String ATTR_NAME = "name";
  
  public static final String ATTR_COLUMN_NAME = "columnName";

  /**
   * The value is plain type, the attribute that FieldBase.getType binds; COLUMN_ is only part of
   * the constant's name.
   */
  public static final String ATTR_COLUMN_TYPE = "type";

  public static final String ATTR_COLUMN_TYPE_LINK = "typeLink";

  public static final String ATTR_COLUMN_TYPE_DESCRIPTION = "typeDescription";

  /**
   * FieldBase binds this to getLength, so the Java name and the XML name differ.
   */
  public static final String ATTR_COLUMN_TYPE_LENGTH = "typeLength";
  
  public static final String ATTR_DESCRIPTION = "description";
  
  /**
   * Bound to FieldBase.isVirtual.
   */
  public static final String ATTR_IS_VIRTUAL_PROPERTY = "isVirtualProperty";
  
  /**
   * Bound to FieldBase.isDerivedArray, not to a property called array.
   */
  public static final String ATTR_IS_AS_ARRAY = "isArray";
  
  public static final String ATTR_IS_EXTENSION = "isExtension";
  
  public static final String ATTR_IS_DEPRECATED = "isDeprecated";
  
  public static final String ATTR_IS_LOCALIZED = "isLocalized";
  
  public static final String ATTR_IS_TRIGGERS_VALIDATION = "isTriggersValidation";
  
  public static final String ATTR_IS_OVERWRITTEN_ON_LOAD = "isOverwrittenOnLoad";
  
  public static final String ATTR_IS_NONNULL = "isNonNull";
  
  /**
   * Differs from ELEM_TYPEFILTER only in case: this one is an attribute on fields, and that one is
   * a child element of a typelist.
   */
  public static final String ATTR_TYPE_FILTER = "typeFilter";
  
  /**
   * Repeated child element of a field, collected into FieldBase.getKeyFilters.
   */
  public static final String ELEM_KEY_FILTER = "keyFilter";

  public static final String ELEM_TAG = "tag";
  
  /**
   * Same value as ATTR_NAME, so only the element it sits on tells the two apart.
   */
  public static final String ATTR_TAG_NAME = "name";
  
  public static final String ATTR_TAG_VALUE = "value";
  
  public static final String ELEM_DEPENDENT_FIELD = "dependentField";
  
  public static final String ELEM_DEPENDENT_TYPE_KEY = "dependentKey";
  
  /**
   * Same string as ELEM_TYPECODE, just as ELEM_DEPENDENT_TYPE_CATEGORY equals ELEM_CATEGORY, so
   * either constant yields the same element name.
   */
  public static final String ELEM_DEPENDENT_TYPE_CODE = "typecode";
  
  public static final String ELEM_DEPENDENT_TYPE_CATEGORY = "category";
  
  /**
   * The attribute that Include.getCode binds.
   */
  public static final String ATTR_CODE = "code";
  
  public static final String ATTR_LOCALE_CODE = "localeCode";
  
  /* TypeList code attributes */
  
  public static final String ATTR_IS_RETIRED = "isRetired";
  
  /* Shared fk/ttk/mma attributes */
  
  public static final String ATTR_IS_IN_UNIQUE_INDEX = "isInUniqueIndex";
  
  /**
   * Bound to FieldBase.isExportAsID; the XML name carries the extra ed.
   */
  public static final String ATTR_IS_EXPORTED_AS_ID = "isExportedAsID";
  
  public static final String ATTR_IS_WRITABLE = "isWritable";
  
  public static final String ATTR_LIST_NAME = "listName";
  
  /* Index attributes */
  
  public static final String ATTR_PRIORITY = "priority";
  
  /* All elements */
  
  public static final String ATTR_COLUMN_DEFAULT = "default";
  
  /* Monetary amount specific */
  
  public static final String ATTR_AMOUNT_PROP_NAME = "amountProperty";
  
  /**
   * Paired with ATTR_AMOUNT_PROP_NAME. FieldBase binds both, so every field kind accepts them, not
   * only MonetaryAmount.
   */
  public static final String ATTR_CURRENCY_PROP_NAME = "currencyProperty";
  
  /* Generic properties */
  
  public static final String ELEM_COLUMN = "column";
  
  public static final String ELEM_MONETARYAMOUNT = "monetaryamount";
  
  public static final String ELEM_ARRAY = "array";
  
  /**
   * Camel-case foreignKey, whereas typekey and monetaryamount are all lowercase, and each must
   * match the XML exactly.
   */
  public static final String ELEM_FOREIGNKEY = "foreignKey";
  
  public static final String ELEM_TYPEKEY = "typekey";
  
  public static final String ELEM_DERIVED_COLUMN = "derivedColumn";
  
  public static final String ELEM_EVENT = "event";
  
  /* Unique keys */
  
  public static final String ELEM_UNIQKEY = "uniqkey";
  
  public static final String ELEM_INDEX_COLUMN = "indexColumn";
  
  public static final String ATTR_INDEX_NAME = "indexName";
  
  /* Dynamic and Static typelist elements */
  
  public static final String ELEM_TYPECODE = "typecode";
  
  /**
   * The element name used by TypeList.getTypeFilters.
   */
  public static final String ELEM_TYPEFILTER = "typefilter";
  
  public static final String ELEM_CATEGORY = "category";

  /* Typelist includes/excludes */

  public static final String ELEM_INCLUDE = "include";

  public static final String ELEM_EXCLUDE = "exclude";

  /* Typelist localizations */
  
  public static final String ELEM_LOCALIZATION = "localization";

  /* SQL attributes */

  public static final String ATTR_IS_COLUMN_IN_DB = "columnInDB";

}
