// Stands in for the platform's available coverage currency object of a policy line pattern.
package com.elnovio.pc.api.productmodel;

public abstract class AvailableCoverageCurrencyInternal extends ProductModelObjectBase {
}
