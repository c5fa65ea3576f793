/*
 * A bean validator that accepts any list of beans with any option and does nothing, so it never
 * rejects a bean.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;

import java.util.List;

public class BundleBeanValidatorMock
    implements BundleBeanValidator
{
  @Override
  public void validateBeans ( List beansToValidate, BundleValidationOption option )
  {
    // nothing
  }
}
