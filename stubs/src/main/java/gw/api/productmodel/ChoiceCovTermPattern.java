// Stands in for the platform's coverage term pattern whose value is chosen from a list (the
// options or packages of an <OptionCovTermPattern> or <PackageCovTermPattern>).
package gw.api.productmodel;

public interface ChoiceCovTermPattern {
  ProductModelField<String, ChoiceCovTermPattern> DEFAULT_VALUE = new ProductModelField<>("DefaultValue", String.class);
}
