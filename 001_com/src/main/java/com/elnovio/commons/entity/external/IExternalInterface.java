package com.elnovio.commons.entity.external;

/**
 * An interface representing the wrapper Java interface class for external code generation.
 */
public interface IExternalInterface extends IExternalCode {
  // no specific methods at the moment for this interface
}
