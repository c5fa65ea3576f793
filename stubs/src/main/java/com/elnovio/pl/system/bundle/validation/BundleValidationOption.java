// Stands in for the platform's choice of how a bundle's beans are validated; no caller here names one.
package com.elnovio.pl.system.bundle.validation;

public enum BundleValidationOption {
}
