// Stands in for the platform's limits of a direct coverage term in one currency: its minimum,
// maximum and default value.
package gw.api.productmodel;

import java.math.BigDecimal;

public interface CovTermLimits {
  ProductModelField<String, CovTermLimits> CURRENCY = new ProductModelField<>("Currency", String.class);
  ProductModelField<BigDecimal, CovTermLimits> MIN_VAL = new ProductModelField<>("MinVal", BigDecimal.class);
  ProductModelField<BigDecimal, CovTermLimits> MAX_VAL = new ProductModelField<>("MaxVal", BigDecimal.class);
  ProductModelField<BigDecimal, CovTermLimits> DEFAULT_VALUE = new ProductModelField<>("DefaultValue", BigDecimal.class);
}
