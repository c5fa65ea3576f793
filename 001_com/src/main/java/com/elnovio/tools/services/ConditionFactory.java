package com.elnovio.tools.services;

import java.util.function.BooleanSupplier;

/**
 * A constructor of {@link BooleanSupplier}s that report whether a configured condition is considered true,
 * such as the readiness of an external service.
 */
public interface ConditionFactory {

  /**
   * Constructs a {@link BooleanSupplier} based on the provided command-line arguments that is used to determine
   * whether a service is considered ready.
   * @param args Remaining command-line arguments passed to {@link ServiceWaiterMain} after all options have been
   * parsed. Conditions establish their own contract about these arguments.
   * @return A {@link BooleanSupplier} representing the condition
   */
  BooleanSupplier newCondition(String[] args);
}
