package com.elnovio.commons.entity.external;

import java.util.List;

/**
 * Interface representing methods and constructors
 */
public interface IExternalFeatureWithParams extends IExternalFeature {
  /**
   * Get the name of the feature.
   */
  String getName();

  /**
   * Return true if this is a generic method.
   */
  boolean isGeneric();

  /**
   * Return a list of the type variables separated by commas for a generic class (methods/classes only).
   */
  String getGenericTypeVariables();

  /**
   * Returns a list of IExternalParam objects representing the parameters of this type.
   */
  List<IExternalParam> getParameters();

  /**
   * Get a list of the checked exceptions this method/ctor throws.
   */
  List<ExternalMethodException> getCheckedExceptions();

  /**
   * Get a list of the unchecked exceptions this method/ctor throws.
   */
  List<ExternalMethodException> getUncheckedExceptions();

  /**
   * Get the checked exceptions and unchecked exceptions this method/ctor throws.
   */
  List<ExternalMethodException> getExceptions();

  /**
   * Get the description of this method.
   */
  String getDescription();

  /**
   * Determine if this method is deprecated.
   */
  boolean isDeprecated();

  /**
   * Returns the text for deprecating this method.
   */
  String getDeprecatedText();

}
