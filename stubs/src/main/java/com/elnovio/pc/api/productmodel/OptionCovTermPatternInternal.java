// Stands in for the platform's object of an option coverage term pattern: its value type and its
// options (<CovTermOpt> elements in <Options>).
package com.elnovio.pc.api.productmodel;

import gw.api.productmodel.CovTermOpt;
import gw.api.productmodel.OptionCovTermPattern;
import gw.api.productmodel.ProductModelArrayField;
import gw.api.productmodel.ProductModelField;

public abstract class OptionCovTermPatternInternal extends ChoiceCovTermPatternInternal {
  public static final ProductModelField<String, OptionCovTermPattern> VALUE_TYPE = new ProductModelField<>("ValueType", String.class);
  public static final ProductModelArrayField<CovTermOpt, OptionCovTermPattern> OPTIONS = new ProductModelArrayField<>("Options");
}
