package com.elnovio.commons.entity.external;

import gw.lang.reflect.IFeatureInfo;

import java.util.List;

/**
 * An interface representing a Java interface or class that can be written out.
 */
public interface IExternalCode {
  /**
   * Gets the package of the class.
   */
  String getPackage();

  /**
   * Gets the name of the class without the fully qualified name.
   */
  String getName();

  /**
   * Gets the name of the class including the fully qualified name.
   */
  String getFullyQualifiedName();

  /**
   * Returns true if the type is a generic type.
   */
  boolean isGenericType();

  /**
   * Get the description of this type.
   */
  String getDescription();

  /**
   * Determine if this type is deprecated.
   */
  boolean isDeprecated();

  /**
   * Returns the text for deprecating this type.
   */
  String getDeprecatedText();

  /**
   * Returns a list of IExternalMethod objects for the class/interface.
   */
  List<? extends IExternalMethod> getMethods();

  /**
   * Get the properties for this class (not the fields)
   */
  List<ExternalProperty> getProperties();

  /**
   * Get interfaces that this class implements (should be an empty list for an interface).
   */
  List<IExternalTypeRef> getInterfaces();

  /**
   * Compile the features of the class/interface.
   */
  void compile() throws IllegalStateException;

  /**
   * @return the name of the template used to create this type
   */
  String getTemplateName();

  /**
   * @return the token used to resolve links
   */
  String getToken();

  /**
   * Write this code out using the appropriate template.
   */
  void writeCode();

  /**
   * Get a list of all features that are illegal since the interface this
   * object backs implements multiple interfaces with conflicting type variables.
   */
  List<IFeatureInfo> getIllegalFeatures();

  /**
   * Determine if the wrapper for the internal type should be a checked exception, which is used to determine
   * if methods that return/accept this type need to throw that exception.
   */
  boolean isGenerateThrows();

  /**
   * Returns the static methods for this type.
   */
  List<IExternalMethod> getStaticMethods();
}
