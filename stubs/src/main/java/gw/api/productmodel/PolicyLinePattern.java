// Stands in for the platform's policy line pattern of the product model (the <PolicyLinePattern>
// of a file in productmodel/policylinepatterns), kept to the fields the upgrade steps name.
package gw.api.productmodel;

public interface PolicyLinePattern {
  ProductModelArrayField<AvailableCoverageCurrency, PolicyLinePattern> AVAILABLE_COVERAGE_CURRENCIES =
      new ProductModelArrayField<>("AvailableCoverageCurrencies");
}
