// Stands in for the platform's holder of the metadata services: the factories of entity types,
// typelist types, data types and locales. Each is made on first use unless one was set.
package com.elnovio.commons.metadata;

import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.datatype2.IDataTypeFactory;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;

public final class MetadataDependencies {
  private static final EntityIntrinsicTypeFactory INTRINSIC_TYPE_FACTORY = new EntityIntrinsicTypeFactory();
  private static final TypelistTypeFactory TYPELIST_TYPE_FACTORY = new TypelistTypeFactory();
  private static IDataTypeFactory _dataTypeFactory;
  private static LocaleFactoryImpl _localeFactory;

  private MetadataDependencies() {
  }

  public static EntityIntrinsicTypeFactory getIntrinsicTypeFactory() {
    return INTRINSIC_TYPE_FACTORY;
  }

  public static TypelistTypeFactory getTypelistTypeFactory() {
    return TYPELIST_TYPE_FACTORY;
  }

  public static synchronized IDataTypeFactory getDataTypeFactory() {
    if (_dataTypeFactory == null) {
      _dataTypeFactory = new DataTypeFactoryImpl();
    }
    return _dataTypeFactory;
  }

  public static synchronized void setDataTypeFactory(IDataTypeFactory dataTypeFactory) {
    _dataTypeFactory = dataTypeFactory;
  }

  public static synchronized LocaleFactoryImpl getLocaleFactory() {
    if (_localeFactory == null) {
      _localeFactory = new LocaleFactoryImpl();
    }
    return _localeFactory;
  }

  public static synchronized void setLocaleFactory(LocaleFactoryImpl localeFactory) {
    _localeFactory = localeFactory;
  }
}
