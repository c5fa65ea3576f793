// Stands in for the platform's coverage term pattern of options (an <OptionCovTermPattern>, its
// <CovTermOpt> elements in <Options>).
package gw.api.productmodel;

public interface OptionCovTermPattern extends ChoiceCovTermPattern {
}
