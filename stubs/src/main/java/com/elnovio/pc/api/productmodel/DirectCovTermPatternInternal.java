// Stands in for the platform's object of a direct coverage term pattern: its value type and its
// limits per currency (<CovTermLimits> elements in <Limits>).
package com.elnovio.pc.api.productmodel;

import gw.api.productmodel.CovTermLimits;
import gw.api.productmodel.DirectCovTermPattern;
import gw.api.productmodel.ProductModelArrayField;
import gw.api.productmodel.ProductModelField;

public abstract class DirectCovTermPatternInternal extends ProductModelObjectBase {
  public static final ProductModelField<String, DirectCovTermPattern> VALUE_TYPE = new ProductModelField<>("ValueType", String.class);
  public static final ProductModelArrayField<CovTermLimits, DirectCovTermPattern> LIMITS = new ProductModelArrayField<>("Limits");
}
