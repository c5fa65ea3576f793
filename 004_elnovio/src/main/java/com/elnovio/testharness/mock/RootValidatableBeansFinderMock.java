package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;

import java.util.Collections;
import java.util.List;

/**
 * A mock {@link RootValidatableBeansFinder}.
 */
public class RootValidatableBeansFinderMock implements RootValidatableBeansFinder
{
    /**
     * Collections.EMPTY_LIST is shared and immutable, so callers cannot add to the returned list.
     */
    public List findRootBeansToValidate(EntityBundle bundle)
    {
      // This mock implementation does not look for root validatable beans.
      // It simply returns an empty collection.
      return Collections.EMPTY_LIST;
    }
}
