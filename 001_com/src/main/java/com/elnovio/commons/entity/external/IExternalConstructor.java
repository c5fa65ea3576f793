package com.elnovio.commons.entity.external;

import java.util.Comparator;
import java.util.List;

/**
 * An interface representing the constructor of a class for external code generation.
 */
public interface IExternalConstructor extends IExternalFeatureWithParams {
  /**
   * A comparator used to provide a sort order for a list of IExternalConstructor
   */
  static Comparator<IExternalConstructor> _COMP = new Comparator<IExternalConstructor>() {
    @Override
    public int compare(IExternalConstructor construct1, IExternalConstructor construct2) {
      int i = 0;
      if (construct1 == null) {
        return -1;
      }
      if (construct2 == null) {
        return 1;
      }

      List<IExternalParam> params1 = construct1.getParameters();
      List<IExternalParam> params2 = construct2.getParameters();

      i = Integer.valueOf(params1.size()).compareTo(params2.size());
      if (i != 0) {
        return i;
      }

      for (int j = 0; j < params1.size(); j++) {
        i = IExternalParam._COMP.compare(params1.get(j), params2.get(j));
        if (i != 0) {
          return i;
        }
      }

      return 0;
    }
  };

  /**
   * Get the checked exceptions and unchecked exceptions this constructor throws.
   */
  @Override
  List<ExternalMethodException> getExceptions();

  /**
   * Determine if this feature is deprecated.
   */
  @Override
  boolean isDeprecated();
}
