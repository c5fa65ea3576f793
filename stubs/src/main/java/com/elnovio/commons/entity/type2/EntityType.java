// Stands in for the platform's entity type "entity.<Name>", made from the entity's metadata: its
// supertype is the entity it is a subtype of, its interfaces the delegates it implements, its
// properties its fields (see EntityTypeInfo).
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.internal.gosu.parser.AbstractType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class EntityType extends AbstractType implements IEntityTypeInternal {
  private final EntityNodeBase _entity;
  private EntityTypeInfo _typeInfo;

  EntityType(EntityNodeBase entity, ITypeLoader loader) {
    super(CarbonEntityTypeLoader.ENTITY_PREFIX + entity.getEntityName(), loader);
    _entity = entity;
  }

  /** The type of an entity of the data model in use. */
  public static IEntityTypeInternal of(EntityNodeBase entity) {
    return (IEntityTypeInternal) TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_PREFIX + entity.getEntityName());
  }

  public EntityNodeBase getEntityNode() {
    return _entity;
  }

  public boolean isPersistent() {
    return _entity.isPersistent();
  }

  public boolean isExportable() {
    return _entity.isExportable();
  }

  public boolean isLoadable() {
    return _entity.isLoadable();
  }

  /** A delegate is implemented by entities, as an interface is. */
  @Override
  public boolean isInterface() {
    return _entity instanceof DelegateNode;
  }

  @Override
  public IType getSupertype() {
    return getSupertype_Entity();
  }

  public IEntityType getSupertype_Entity() {
    EntityNodeBase superEntity = _entity.getSuperEntity();
    return superEntity == null ? null : of(superEntity);
  }

  public List<IEntityType> getDelegateTypes() {
    List<IEntityType> delegates = new ArrayList<>();
    for (DelegateNode delegate : _entity.getDeclaredDelegates()) {
      delegates.add(of(delegate));
    }
    return delegates;
  }

  @Override
  public IType[] getInterfaces() {
    List<IType> interfaces = new ArrayList<>();
    for (DelegateNode delegate : _entity.getDeclaredDelegates()) {
      interfaces.add(of(delegate));
    }
    return interfaces.toArray(new IType[0]);
  }

  public IEntityType getRootType() {
    IEntityType supertype = getSupertype_Entity();
    return supertype == null ? this : supertype.getRootType();
  }

  public List<IEntityType> getImmediateSubtypes() {
    List<IEntityType> subtypes = new ArrayList<>();
    for (EntityNodeBase subtype : _entity.getSubtypes()) {
      subtypes.add(of(subtype));
    }
    return subtypes;
  }

  public List<IEntityType> getAllSubtypes() {
    List<IEntityType> subtypes = new ArrayList<>();
    for (IEntityType subtype : getImmediateSubtypes()) {
      subtypes.add(subtype);
      subtypes.addAll(subtype.getAllSubtypes());
    }
    return subtypes;
  }

  @Override
  public ITypeInfo getTypeInfo() {
    return getTypeInfo_Entity();
  }

  public synchronized IEntityTypeInfo getTypeInfo_Entity() {
    if (_typeInfo == null) {
      _typeInfo = new EntityTypeInfo(this);
    }
    return _typeInfo;
  }
}
