// Stands in for the platform's validator of the beans a bundle is about to write: their rules and
// their values against their data types.
package com.elnovio.pl.system.bundle.validation;

import java.util.List;

public interface BundleBeanValidator {
  void validateBeans(List beansToValidate, BundleValidationOption option);

  void validateBeanDataTypes(List beansToValidate);
}
