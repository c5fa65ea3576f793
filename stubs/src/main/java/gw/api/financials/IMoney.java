// Stands in for the platform's money: an amount of a currency.
package gw.api.financials;

import java.math.BigDecimal;

public interface IMoney {
  BigDecimal getAmount();
}
