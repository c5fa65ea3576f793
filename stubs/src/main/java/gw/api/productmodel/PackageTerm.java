// Stands in for the platform's term of a coverage term package (a <PackageTerm> in the
// <PackageTerms> of a <CovTermPack>).
package gw.api.productmodel;

public interface PackageTerm {
  ProductModelField<String, PackageTerm> VALUE_TYPE = new ProductModelField<>("ValueType", String.class);
}
