package com.elnovio.commons.entity.external;

import java.util.List;

/**
 * An interface representing a class for external code generation.
 */
public interface IExternalClass extends IExternalCode {
  /**
   * Get the properties for this class.
   */
  @Override
  public List<ExternalProperty> getProperties();

  /**
   * Get the constructors for this class.
   */
  public List<IExternalConstructor> getConstructors();

  /**
   * @return true if this is an abstract class
   */
  boolean isAbstract();
}
