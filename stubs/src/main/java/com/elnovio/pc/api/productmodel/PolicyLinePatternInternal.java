// Stands in for the platform's policy line pattern object of the product model.
package com.elnovio.pc.api.productmodel;

public abstract class PolicyLinePatternInternal extends ProductModelObjectBase {
}
