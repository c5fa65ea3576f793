package com.elnovio.tools.upgrade2.diamond;

import java.util.Set;

/**
 * Receives generated criteria codes that must become AggLimitCalcCriteria typelist entries.
 */
public interface AggLimitCalcCriteriaManager {
	/**
	 * Add additionalTypes in AggLimitCalcCriteria.ttx.
	 * @param additionalTypes the additional values (typekey codes) to be added onto AggLimitCalcCriteria typelist
	 */
	public void publishAdditionalTypes(Set<String> additionalTypes);
}
