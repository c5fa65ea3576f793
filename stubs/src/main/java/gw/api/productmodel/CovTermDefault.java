// Stands in for the platform's default of a choice coverage term in one currency (a
// <CovTermDefault>).
package gw.api.productmodel;

public interface CovTermDefault {
  ProductModelField<String, CovTermDefault> CURRENCY = new ProductModelField<>("Currency", String.class);
  ProductModelField<String, CovTermDefault> DEFAULT_VALUE = new ProductModelField<>("DefaultValue", String.class);
}
