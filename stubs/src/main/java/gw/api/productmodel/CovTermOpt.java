// Stands in for the platform's option of an option coverage term pattern (a <CovTermOpt>).
package gw.api.productmodel;

public interface CovTermOpt {
  ProductModelField<String, CovTermOpt> CURRENCY = new ProductModelField<>("Currency", String.class);
}
