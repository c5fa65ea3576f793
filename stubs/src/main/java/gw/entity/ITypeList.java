// Stands in for the platform's typelist: the typekeys of one list, in their file's order.
package gw.entity;

import java.util.List;

public interface ITypeList<T extends TypeKey> {
  List<T> getTypeKeys(boolean includeRetired);
}
