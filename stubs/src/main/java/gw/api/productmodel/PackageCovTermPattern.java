// Stands in for the platform's coverage term pattern of packages (a <PackageCovTermPattern>, its
// <CovTermPack> elements in <Packages>).
package gw.api.productmodel;

public interface PackageCovTermPattern extends ChoiceCovTermPattern {
}
