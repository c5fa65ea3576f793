// Stands in for the platform's object of a choice coverage term pattern: the lookup table its
// choices are filtered by and its defaults (<CovTermDefault> elements in <Defaults>).
package com.elnovio.pc.api.productmodel;

import gw.api.productmodel.ChoiceCovTermPattern;
import gw.api.productmodel.CovTermDefault;
import gw.api.productmodel.ProductModelArrayField;
import gw.api.productmodel.ProductModelField;

public abstract class ChoiceCovTermPatternInternal extends ProductModelObjectBase {
  public static final ProductModelField<String, ChoiceCovTermPattern> CHOICE_LOOKUP_TABLE_NAME =
      new ProductModelField<>("ChoiceLookupTableName", String.class);
  public static final ProductModelArrayField<CovTermDefault, ChoiceCovTermPattern> DEFAULTS = new ProductModelArrayField<>("Defaults");
}
