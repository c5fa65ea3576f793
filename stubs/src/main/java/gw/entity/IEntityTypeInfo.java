// Stands in for the platform's member information of an entity type: a property a field.
package gw.entity;

import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.ITypeInfo;

import java.util.List;

public interface IEntityTypeInfo extends ITypeInfo {
  /** The field of that name (any case), or null. */
  IQueryablePropertyInfo getProperty(CharSequence name);

  /** The messaging events the entity raises. */
  List<? extends IEventInfo> getEvents();
}
