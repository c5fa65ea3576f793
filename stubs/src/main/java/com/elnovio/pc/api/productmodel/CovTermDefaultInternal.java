// Stands in for the platform's object of a choice coverage term's default in one currency.
package com.elnovio.pc.api.productmodel;

public abstract class CovTermDefaultInternal extends ProductModelObjectBase {
}
