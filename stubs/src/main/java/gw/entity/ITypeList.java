// Stands in for the platform's typelist type: the type "typekey.<Name>" of one typelist of the data
// model, its typekeys in their file's order.
package gw.entity;

import gw.lang.reflect.IType;

import java.util.List;

public interface ITypeList<T extends TypeKey> extends IType {
  List<T> getTypeKeys(boolean includeRetired);

  /** The typekey of that code, retired ones included, or null. */
  default T getTypeKey(String code) {
    for (T typeKey : getTypeKeys(true)) {
      if (typeKey.getCode().equals(code)) {
        return typeKey;
      }
    }
    return null;
  }
}
