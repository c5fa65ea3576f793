// Stand-in for the platform's production set of metadata services: it makes new data type and
// locale factories, read from the application's modules, the ones MetadataDependencies hands out.
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.pl.metadata.datatype2.DataTypeFactoryImpl;

public final class ProductionMetadataDependencySet {
  private ProductionMetadataDependencySet() {
  }

  public static void setDependencies() {
    DataTypeFactoryImpl.init();
    LocaleFactoryImpl.init();
  }
}
