package com.elnovio.commons.entity.external;

import java.util.Comparator;

/**
 * Interface representing a Java parameter.
 */
public interface IExternalParam extends IExternalFeature {
  /**
   * Sorts method parameters based on their name (internal and external)
   */
  static Comparator<IExternalParam> _COMP = new Comparator<IExternalParam>() {
    @Override
    public int compare(IExternalParam param1, IExternalParam param2) {
      int i = 0;
      if (param1 == null) {
        return -1;
      }
      if (param2 == null) {
        return 1;
      }

      i = param1.getInternalName().compareTo(param2.getInternalName());
      if (i != 0) {
        return i;
      }

      return param1.getName().compareTo(param2.getName());
    }
  };

  /**
   * Returns the name of the parameter.
   */
  String getName();

  /**
   * Sets the name of the parameter.
   */
  void setName(String paramName);

  /**
   * Returns the type name of this parameter.
   */
  String getTypeName();

  /**
   * Returns the internal type name of this parameter.
   */
  String getInternalTypeName();

  /**
   * Returns the description of the parameter.
   */
  String getDescription();

  /**
   * Get the Gosu type.
   */
  IExternalTypeRef getType();

  /**
   * Get the internal name of the parameter.
   */
  String getInternalName();
}
