// Stands in for the platform's currency in which a policy line's coverages may be written (an
// <AvailableCoverageCurrency> of a policy line pattern).
package gw.api.productmodel;

public interface AvailableCoverageCurrency {
  ProductModelField<String, AvailableCoverageCurrency> CURRENCY = new ProductModelField<>("Currency", String.class);
}
