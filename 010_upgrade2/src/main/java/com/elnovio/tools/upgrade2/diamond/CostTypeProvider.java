package com.elnovio.tools.upgrade2.diamond;

import java.util.Set;

/**
 * Supplies the cost type codes used to work out which cost types are excluded.
 */
public interface CostTypeProvider {
	/**
	 * @return the set of cost type codes from CostTypes.ttx and its associated extensions
	 */
	Set<String> getActiveCostTypes();
	
    /**
     * @return true if the customer has configured cost types
     */
    boolean customerHasConfiguredCostTypes();
}
