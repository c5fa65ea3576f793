// Stands in for the platform's package of a package coverage term pattern (a <CovTermPack>, its
// terms in <PackageTerms>).
package gw.api.productmodel;

public interface CovTermPack {
  ProductModelField<String, CovTermPack> CURRENCY = new ProductModelField<>("Currency", String.class);
  ProductModelArrayField<PackageTerm, CovTermPack> PACKAGE_TERMS = new ProductModelArrayField<>("PackageTerms");
}
