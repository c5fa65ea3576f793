// Stands in for the platform's finder of the beans of a bundle whose validation rules run before
// it is written; the test harness's RootValidatableBeansFinderMock implements it.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.EntityBundle;

import java.util.List;

public interface RootValidatableBeansFinder {
  List findRootBeansToValidate(EntityBundle bundle);
}
