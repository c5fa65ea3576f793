// Stands in for the platform's object of a direct coverage term's limits in one currency.
package com.elnovio.pc.api.productmodel;

public abstract class CovTermLimitsInternal extends ProductModelObjectBase {
}
