package com.elnovio.commons.entity.external;

import gw.pl.external.InvocationType;

import java.util.Comparator;
import java.util.List;

/**
 * Interface representing a Java method.
 */
public interface IExternalMethod extends IExternalFeatureWithParams {
  /**
   * A comparator used to provide a sort order for a list of IExternalMethod
   */
  static Comparator<IExternalMethod> _COMP = new Comparator<IExternalMethod>() {
    @Override
    public int compare(IExternalMethod method1, IExternalMethod method2) {
      if (method1 == null) {
        return -1;
      }
      if (method2 == null) {
        return 1;
      }

      int i;

      i = Boolean.valueOf(method1.isStatic()).compareTo(method2.isStatic());
      if (i != 0) {
        return i;
      }
      i = method1.getName().compareTo(method2.getName());
      if (i != 0) {
        return i;
      }

      List<IExternalParam> params1 = method1.getParameters();
      List<IExternalParam> params2 = method2.getParameters();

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
   * Return the return type object.
   */
  IExternalTypeRef getReturnType();

  /**
   * Returns the return type name.
   */
  String getReturnTypeName();

  /**
   * Returns the return description.
   */
  String getReturnDescription();

  /**
   * Returns true if this is a static method.
   */
  boolean isStatic();

  /**
   * Returns the real name of the method.
   */
  String getRealName();

  /**
   * Returns the type for this method.
   */
  InvocationType getMethodType();
}
