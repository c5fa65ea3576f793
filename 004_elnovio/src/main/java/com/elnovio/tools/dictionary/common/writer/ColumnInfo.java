/*
 * Holds one field of an entity type with its kind code, owning type and property info, and orders
 * such fields for display. When no schema node is given, a placeholder node named "[None]" is
 * built from the property's type name and description. Its static checks isLoadable and isVirtual
 * are shared by the column, array and foreign key writers.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.ColumnNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

public class ColumnInfo implements Comparable {
  /**
   * Kind codes stored in _type and returned by getType.
   */
  public static final int COLUMN_TYPE = 0;
  public static final int ARRAY_TYPE = 1;
  public static final int FOREIGNKEY_TYPE = 2;
  public static final int TYPEKEY_TYPE = 3;
  public static final int VIRTUAL_FOREIGNKEY_TYPE = 4;
  public static final int DERIVED_COLUMN_TYPE = 5;

  private IFieldNode _column;
  private int        _type;
  private boolean    _isExtension;
  private IEntityTypeInternal _baseEntity;
  private IPropertyInfo _epi;

  /**
   * _isExtension is computed from the argument before _column is filled, so a placeholder column
   * is never an extension. When column is null, epi must be non-null because constructColumn reads
   * it; compareTo also reads _epi in every case.
   */
  public ColumnInfo(IFieldNode column, int type, IEntityTypeInternal baseEntity, IPropertyInfo epi) {
    _type = type;
    _isExtension = column != null && column.isCustomerExtension();
    _baseEntity = baseEntity;
    _epi = epi;
    _column = column == null ? constructColumn(epi) : column;
  }

  private IColumnNode constructColumn(IPropertyInfo propInfo) {
    return new ColumnNodeBuilder()
        .withType(propInfo.getFeatureType().getName())
        .withDesc(propInfo.getDescription()).withName("[None]").create();
  }

  public IEntityTypeInternal getTableClass() {
    return _baseEntity;
  }

  public Object getColumn() {
    return _column;
  }

  public boolean isExtension() {
    return _isExtension;
  }

  public int getType() {
    return _type;
  }

  public IPropertyInfo getPropertyInfo() {
    return _epi;
  }

  /**
   * The ID property sorts before every other field. A trailing "ID" is stripped before the
   * case-insensitive comparison, so "ClaimID" sorts as "Claim" and lands before "Claimant". The ID
   * test ignores case but the suffix strip does not, so "ClaimId" keeps its suffix.
   */
  @Override
  public int compareTo(Object other) {
    String n1 = _epi.getName();
    String n2 = ((ColumnInfo) other)._epi.getName();
    if (Keyable.ID_DYNPROP.getColumnName().equalsIgnoreCase(n1)) {
      return -1;
    } else if (Keyable.ID_DYNPROP.getColumnName().equalsIgnoreCase(n2)) {
      return 1;
    }
    if (n1.endsWith("ID")) {
      n1 = n1.substring(0, n1.length() - 2);
    }
    if (n2.endsWith("ID")) {
      n2 = n2.substring(0, n2.length() - 2);
    }
    return n1.compareToIgnoreCase(n2);
  }

  /**
   * Columns and links need a persistent, loadable owner type, a property backed by a database
   * column and a loadable node. Arrays need a loadable owner type and a loadable owner on the
   * array node, typekeys need a loadable owner type and node, and any other node kind returns
   * true.
   */
  static boolean isLoadable(IEntityTypeInternal ownerType, IPropertyInfo property, IFieldNode column) {
    if (!(property instanceof IEntityPropertyInfo)) {
      // without entity property info it is never loadable
      return false;
    }
    if (column instanceof IColumnNode) {
      return ownerType.isPersistent() && ownerType.isLoadable()
              && ((IEntityPropInfoInternal) property).isColumnInDb() && column.isLoadable();
    } else if (column instanceof IArrayNode) {
      return ownerType.isLoadable() && column.getOwner().isLoadable();
    } else if (column instanceof ILinkNode) {
      return ownerType.isPersistent() && ownerType.isLoadable()
              && ((IEntityPropInfoInternal) property).isColumnInDb() && column.isLoadable();
    } else if (column instanceof ITypekeyNode) {
      return ownerType.isLoadable() && column.isLoadable();
    }
    return true;
  }

  /**
   * A field counts as virtual when it has no entity property info, when a persistent type's
   * column, typekey or link has no database column, or when an array is not declared in the DM
   * file.
   */
  static boolean isVirtual(IEntityType type, IPropertyInfo property) {
    if (!(property instanceof IEntityPropertyInfo)) {
      return true;
    }

    IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) property;
    return (type.isPersistent()
            && (entityProperty.isColumn() || entityProperty.isTypekey() || entityProperty.isLink())
            && !((IEntityPropInfoInternal) property).isColumnInDb()) ||
        (entityProperty.isArray() && !entityProperty.isColumnInDMFile());

  }


}
