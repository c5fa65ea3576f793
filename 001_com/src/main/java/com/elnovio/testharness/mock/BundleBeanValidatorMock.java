package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;

import java.util.List;

/**
 * A validator that accepts all beans without checking them.
 */
public class BundleBeanValidatorMock implements BundleBeanValidator {

  /**
   * {@inheritDoc}
   */
  public void validateBeans( List beansToValidate,
                             BundleValidationOption bundleValidationOption ) {
  }

  /**
   * {@inheritDoc}
   */
  public void validateBeanDataTypes( List beansToValidate ) {
  }

}
