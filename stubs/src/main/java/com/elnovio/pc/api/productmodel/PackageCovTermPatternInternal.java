// Stands in for the platform's object of a package coverage term pattern.
package com.elnovio.pc.api.productmodel;

public abstract class PackageCovTermPatternInternal extends ChoiceCovTermPatternInternal {
}
