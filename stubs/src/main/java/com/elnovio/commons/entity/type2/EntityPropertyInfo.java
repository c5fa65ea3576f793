// Stands in for the platform's property of an entity type: one field of the entity's metadata,
// seen from an entity type that has it (the declaring one, a subtype, or one that implements the
// declaring delegate). A column's value is of its data type's value type, a foreign key's of its
// target's entity type, a typekey's of its typelist's type, an array's an array of its elements'
// entity type. Accessors whose scriptability is doesNotExist are missing; only those of
// scriptability all are scriptable.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.internal.gosu.parser.FeatureInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Modifier;

abstract class EntityPropertyInfo extends FeatureInfo implements IEntityPropInfoInternal {
  private final IEntityTypeInternal _viewer;
  private final IEntityTypeInternal _owner;
  private final FieldNodeBase _field;

  private EntityPropertyInfo(IEntityTypeInternal viewer, IEntityTypeInternal owner, FieldNodeBase field) {
    super(owner, field.getName(), Modifier.PUBLIC, field.getDescription());
    _viewer = viewer;
    _owner = owner;
    _field = field;
  }

  static EntityPropertyInfo create(IEntityTypeInternal viewer, IEntityTypeInternal owner, FieldNodeBase field) {
    if (field instanceof ColumnNode) {
      return new Column(viewer, owner, (ColumnNode) field);
    } else if (field instanceof ForeignKeyNode) {
      return new Link(viewer, owner, (ForeignKeyNode) field);
    } else if (field instanceof TypekeyNode) {
      return new Typekey(viewer, owner, (TypekeyNode) field);
    }
    return new Array(viewer, owner, (ArrayNode) field);
  }

  public IFieldNode getFieldNode() {
    return _field;
  }

  public IEntityType getOwnersType_Entity() {
    return _owner;
  }

  @Override
  public IEntityType getOwnersType() {
    return _owner;
  }

  public boolean isColumn() {
    return false;
  }

  public boolean isLink() {
    return false;
  }

  public boolean isArray() {
    return false;
  }

  public boolean isTypekey() {
    return false;
  }

  /** Every field here is declared in an entity file. */
  public boolean isColumnInDMFile() {
    return true;
  }

  public boolean isColumnInDb() {
    return !isArray() && _viewer.isPersistent();
  }

  public boolean isReadable() {
    return _field.getGetterScriptability() != ScriptabilityType.doesNotExist;
  }

  public boolean isWritable() {
    return _field.getSetterScriptability() != ScriptabilityType.doesNotExist;
  }

  public boolean isScriptable() {
    return _field.getGetterScriptability() == ScriptabilityType.all;
  }

  public boolean isHidden_Entity() {
    return _field.getGetterScriptability() == ScriptabilityType.hidden;
  }

  public boolean isDeprecated() {
    return _field.isDeprecated();
  }

  public boolean isExportable() {
    return _field.isExportable();
  }

  public boolean isExtension() {
    return _field.isCustomerExtension();
  }

  public boolean isImportable() {
    return _field.isLoadable();
  }

  public boolean allowNullValue() {
    return _field.isNullok();
  }

  public Object getDefaultValue() {
    return null;
  }

  public String getDescription_Entity() {
    return _field.getDescription();
  }

  public IArrayPropInfoInternal asArray() {
    return (IArrayPropInfoInternal) this;
  }

  public ITypekeyPropInfoInternal asTypekey() {
    return (ITypekeyPropInfoInternal) this;
  }

  private static class Column extends EntityPropertyInfo implements IColumnPropInfoInternal {
    private final ColumnNode _column;

    Column(IEntityTypeInternal viewer, IEntityTypeInternal owner, ColumnNode column) {
      super(viewer, owner, column);
      _column = column;
    }

    @Override
    public boolean isColumn() {
      return true;
    }

    public IType getFeatureType() {
      return _column.getDataType().getValueType();
    }

    @Override
    public Object getDefaultValue() {
      return _column.getDefault();
    }

    public boolean hasLocalization() {
      return _column.isLocalized();
    }
  }

  private static class Link extends EntityPropertyInfo implements gw.entity.ILinkPropertyInfo {
    private final ForeignKeyNode _link;

    Link(IEntityTypeInternal viewer, IEntityTypeInternal owner, ForeignKeyNode link) {
      super(viewer, owner, link);
      _link = link;
    }

    @Override
    public boolean isLink() {
      return true;
    }

    public IType getFeatureType() {
      return EntityType.of(_link.getTargetEntity());
    }

    /** Whether the entity it refers to (or a supertype of it) has an array of this entity made of it. */
    public boolean hasAssociatedArrays() {
      for (EntityNodeBase target = _link.getTargetEntity(); target != null; target = target.getSuperEntity()) {
        for (FieldNodeBase field : target.getDeclaredFields()) {
          if (field instanceof ArrayNode && ((ArrayNode) field).getTargetEntity() == _link.getOwner()
              && _link.getName().equals(((ArrayNode) field).getArrayField())) {
            return true;
          }
        }
      }
      return false;
    }
  }

  private static class Typekey extends EntityPropertyInfo implements ITypekeyPropInfoInternal {
    private final TypekeyNode _typekey;

    Typekey(IEntityTypeInternal viewer, IEntityTypeInternal owner, TypekeyNode typekey) {
      super(viewer, owner, typekey);
      _typekey = typekey;
    }

    @Override
    public boolean isTypekey() {
      return true;
    }

    public IType getFeatureType() {
      return getTypeList();
    }

    public ITypeList<?> getTypeList() {
      return TypeListType.of(_typekey.getOwner().getLoader().getTypelist(_typekey.getTypelist()));
    }

    @Override
    public Object getDefaultValue() {
      return _typekey.getDefault();
    }
  }

  private static class Array extends EntityPropertyInfo implements IArrayPropInfoInternal {
    private final ArrayNode _array;

    Array(IEntityTypeInternal viewer, IEntityTypeInternal owner, ArrayNode array) {
      super(viewer, owner, array);
      _array = array;
    }

    @Override
    public boolean isArray() {
      return true;
    }

    public IType getFeatureType() {
      IType component = getComponentEntityType();
      return _array.isOneToOneArray() ? component : component.getArrayType();
    }

    public IEntityType getComponentEntityType() {
      return EntityType.of(_array.getTargetEntity());
    }

    public boolean isEdgeFKArray() {
      return false;
    }

    public ScriptabilityType getSetterScriptability() {
      return _array.getSetterScriptability();
    }
  }
}
