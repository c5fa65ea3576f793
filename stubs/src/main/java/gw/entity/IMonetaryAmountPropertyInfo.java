// Stands in for the platform's property of a monetary amount field: an amount column and a
// currency typekey read as one value.
package gw.entity;

public interface IMonetaryAmountPropertyInfo extends IEntityPropertyInfo {
}
