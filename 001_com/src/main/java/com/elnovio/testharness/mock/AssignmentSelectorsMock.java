/*
 * Subclass of AssignmentSelectors that lets tests swap the location and round-robin selectors
 * after construction by writing the inherited fields directly.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AssignmentSelectors;
import com.elnovio.pl.domain.assignment.LocationSelector;
import com.elnovio.pl.domain.assignment.RoundRobinGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinUserSelector;

public class AssignmentSelectorsMock extends AssignmentSelectors {

  /**
   * The resolver passes straight to the parent. Each setter below replaces only its own selector
   * and leaves the resolver as it is.
   */
  public AssignmentSelectorsMock( AssignmentResolver resolver ) {
    super( resolver );
  }

  public void setLocationSelector( LocationSelector locationSelector ) {
    _locationSelector = locationSelector;
  }

  public void setRoundRobinUserSelector( RoundRobinUserSelector roundRobinUserSelector ) {
    _roundRobinUserSelector = roundRobinUserSelector;
  }

  public void setRoundRobinGroupSelector( RoundRobinGroupSelector roundRobinGroupSelector ) {
    _roundRobinGroupSelector = roundRobinGroupSelector;
  }
}
