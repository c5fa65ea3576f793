// Stands in for the platform's member information of an entity type: a property for each field of
// the entity, of its supertypes and of the delegates they implement (the first of a name wins, the
// entity's own first), each telling the type that declares it, with a getter method (get<Name>) for
// each readable one; its messaging events. Entity types have no constructors here.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import gw.entity.IEntityTypeInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.internal.gosu.parser.FeatureInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class EntityTypeInfo implements IEntityTypeInfo {
  private final EntityType _type;
  private final Map<String, EntityPropertyInfo> _properties = new LinkedHashMap<>();
  private final List<IEventInfo> _events = new ArrayList<>();

  EntityTypeInfo(EntityType type) {
    _type = type;
    addFields(type.getEntityNode());
    for (EventNode event : type.getEntityNode().getEvents()) {
      _events.add(new EventInfo(type, event));
    }
  }

  private void addFields(EntityNodeBase entity) {
    IEntityTypeInternal owner = EntityType.of(entity);
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      _properties.putIfAbsent(field.getName().toLowerCase(), EntityPropertyInfo.create(_type, owner, field));
    }
    if (entity.getSuperEntity() != null) {
      addFields(entity.getSuperEntity());
    }
    for (DelegateNode delegate : entity.getDeclaredDelegates()) {
      addFields(delegate);
    }
  }

  public IQueryablePropertyInfo getProperty(CharSequence name) {
    return _properties.get(name.toString().toLowerCase());
  }

  public List<? extends IPropertyInfo> getProperties() {
    return Collections.unmodifiableList(new ArrayList<>(_properties.values()));
  }

  public List<? extends IEventInfo> getEvents() {
    return Collections.unmodifiableList(_events);
  }

  public List<? extends IMethodInfo> getMethods() {
    List<IMethodInfo> methods = new ArrayList<>();
    for (EntityPropertyInfo property : _properties.values()) {
      if (property.isReadable()) {
        methods.add(new FeatureInfo.Method(property.getOwnersType(), "get" + property.getName(), Modifier.PUBLIC,
            property.getDescription(), new IParameterInfo[0], property.getFeatureType(), null));
      }
    }
    return Collections.unmodifiableList(methods);
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return Collections.emptyList();
  }

  public String getDescription() {
    return _type.getEntityNode().getDescription();
  }

  public boolean hasAnnotation(IType annotationType) {
    return false;
  }

  private static class EventInfo implements IEventInfo {
    private final IType _owner;
    private final EventNode _event;

    EventInfo(IType owner, EventNode event) {
      _owner = owner;
      _event = event;
    }

    public String getName() {
      return _event.getName();
    }

    public String getDisplayName() {
      return _event.getName();
    }

    public String getDescription() {
      return _event.getDescription();
    }

    public IType getOwnersType() {
      return _owner;
    }
  }
}
