/*
 * Declares what export code needs from a method: its return type with that type's name and
 * description, the static flag, the real name and the invocation type, plus the parameters
 * inherited from IExternalFeatureWithParams. The shared _COMP comparator gives methods a listing
 * order.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.external.InvocationType;

import java.util.Comparator;
import java.util.List;

public interface IExternalMethod extends IExternalFeatureWithParams {

  IExternalTypeRef getReturnType();
  String getReturnTypeName();
  String getReturnDescription();
  boolean isStatic();

  String getRealName();

  InvocationType getMethodType();

  /**
   * Puts null first, then instance methods before static ones, then sorts by name, then puts fewer
   * parameters first, then compares parameter by parameter with IExternalParam._COMP. For example,
   * foo(a) sorts before foo(a, b) because 1 is less than 2.
   */
  Comparator<IExternalMethod> _COMP = new Comparator<IExternalMethod>() {
    public int compare(IExternalMethod method1, IExternalMethod method2) {
      if (method1 == null) {
        return -1;
      } else if (method2 == null) {
        return 1;
      }

      int i = Boolean.valueOf(method1.isStatic()).compareTo(method2.isStatic());
      if (i != 0) {
        return i;
      }
      i = method1.getName().compareTo(method2.getName());
      if (i != 0) {
        return i;
      }
      //sort overloads after the core version of the method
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

}
