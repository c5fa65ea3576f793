// Stands in for the platform's coverage term pattern whose value is entered directly (a
// <DirectCovTermPattern>).
package gw.api.productmodel;

public interface DirectCovTermPattern {
  ProductModelField<String, DirectCovTermPattern> DEFAULT_VALUE = new ProductModelField<>("DefaultValue", String.class);
}
