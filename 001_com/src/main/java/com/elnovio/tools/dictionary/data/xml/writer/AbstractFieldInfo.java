/*
 * Holds the shared state and XML output steps for one entity field, built from a schema field node
 * and its property info. Subclass constructors fill in the flag fields. Their writeXml then calls
 * writeBasicAttributes, writeAttributes and writeTags, in that order, on one open element, and
 * writeAttributes calls back into writeTypeSpecificAttributes. Each boolean flag is written only
 * when true, so a false flag shows up as a missing attribute. compareTo orders fields by property
 * name, with the ID property first.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.ITagNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collection;
import java.util.Collections;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractFieldInfo implements Comparable, IFieldInfo {
  String _propName;
  String _name;
  /**
   * The database column name when the node is stored in the database, otherwise the same as _name.
   * writeAttributes writes it only when it differs from _name.
   */
  String _columnName;
  String _description;
  String _type;
  String _typeDescription;
  boolean _isExtension;
  boolean _isDeprecated;
  boolean _isLocalizedStorage;
  boolean _isVirtualProperty;
  boolean _isExportable;
  boolean _isWritable;
  boolean _isLoadable;
  boolean _isOverwrittenOnLoad;
  boolean _isNonNull;
  private final Collection<? extends ITagNode> _tags;

  /**
   * When column is null, every value comes from propertyInfo and the extension flag stays false.
   * All other flags start false and are set by subclass constructors.
   */
  public AbstractFieldInfo(IFieldNode column, IPropertyInfo propertyInfo) {
    _propName = propertyInfo.getName();
    _name = column == null ? _propName : column.getName();
    // Example: a node named Foo that is stored in column FooCol gives _columnName FooCol, so
    // writeAttributes emits columnName="FooCol". A node that is not in the database reuses Foo,
    // and no columnName is written.
    _columnName = column != null && column.isColumnInDb() ? column.getColumnName() : _name;
    _description = column == null ? propertyInfo.getDescription() : column.getDescription();
    _isExtension = column != null && column.isCustomerExtension();
    _isDeprecated = column == null ? propertyInfo.isDeprecated() : column.isDeprecated();
    // Without a node the tag list is empty, so writeTags writes nothing.
    _tags = column != null ? column.getTags() : Collections.<ITagNode>emptyList();

    _isLocalizedStorage = false;
    _isVirtualProperty = false;
    _isExportable = false;
    _isWritable = false;
    _isLoadable = false;
    _isOverwrittenOnLoad = false;
    _isNonNull = false;
  }

  /**
   * Must run straight after the element's start tag, because StAX accepts attributes only before
   * any child content.
   */
  void writeBasicAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeAttribute("name", _name);
    if (_isExtension) {
      writer.writeAttribute("isExtension", Boolean.toString(_isExtension));
    }
    if (_isDeprecated) {
      writer.writeAttribute("isDeprecated", Boolean.toString(_isDeprecated));
    }
    if (_description != null) {
      writer.writeAttribute("description", _description);
    }
  }

  public void writeAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    // A column named displayname in any letter case takes a short path: only
    // isVirtualProperty="true" is written, and the flag is also set on the object. Type-specific
    // and common attributes are skipped even when their flags are set.
    if (checkIsVirtualProperty(_columnName)) {
      // force this property explicitly to be virtual
      _isVirtualProperty = true;
      writer.writeAttribute("isVirtualProperty", Boolean.toString(_isVirtualProperty));
    } else {
      // write all the given type-specific attributes:
      writeTypeSpecificAttributes(writer);

      // now add in the commonly-used attributes here:
      if (!_name.equals(_columnName)) {
        writer.writeAttribute("columnName", _columnName);
      }

      if (_isVirtualProperty) {
        writer.writeAttribute("isVirtualProperty", Boolean.toString(_isVirtualProperty));
      }
      if (_isExportable) {
        writer.writeAttribute("isExportable", Boolean.toString(_isExportable));
      }
      if (_isWritable) {
        writer.writeAttribute("isWritable", Boolean.toString(_isWritable));
      }
      if (_isLocalizedStorage) {
        writer.writeAttribute("isLocalized", Boolean.toString(_isLocalizedStorage));
      }
    }
  }

  void writeTags(XMLStreamWriter writer)
          throws XMLStreamException {
    // Writes one empty tag element per tag node, and leaves out the value attribute when the value
    // is null.
    for (ITagNode tagNode : _tags) {
      writer.writeStartElement("tag");
      writer.writeAttribute("name", tagNode.getName());
      if (tagNode.getValue() != null) {
        writer.writeAttribute("value", tagNode.getValue());
      }
      writer.writeEndElement();
    }
  }

  public abstract void writeTypeSpecificAttributes(XMLStreamWriter writer)
          throws XMLStreamException;

  boolean checkIsVirtualProperty(String name) {
    if (name.equalsIgnoreCase("displayname")) {
      return true;
    }
    return false;
  }

  /**
   * Looks the property up on the base entity by the node's name, so column must be non-null and
   * must name a property of that entity. Array properties are never marked virtual here. Export
   * needs both the entity and the node to be exportable, and writability comes from the setter
   * being visible to scripts.
   */
  void setCommonAttributes(IFieldNode column, IEntityTypeInternal baseEntity) {
    IEntityPropInfoInternal property = (IEntityPropInfoInternal) InternalMethods.
            asIEntityPropInfoInternal((IEntityPropertyInfo) baseEntity.getTypeInfo_Entity()
                    .getProperty(column.getName()));
    _isVirtualProperty = isVirtual(baseEntity, property) && !property.isArray();
    _isExportable = baseEntity.isExportable()
            && column.isExportable();
    _isWritable = column.getSetterScriptability().isVisible(ScriptabilityModifiers.SCRIPTABLE);
  }

  boolean isDisplaynameProperty() {
    return _columnName.equalsIgnoreCase("displayname");
  }

  /**
   * Any property that is not an entity property counts as virtual. An entity property is virtual
   * only on a persistent type, and only when it is a column, typekey or link that has no database
   * column.
   */
  static boolean isVirtual(IEntityType type, IPropertyInfo property) {
    if (!(property instanceof IEntityPropertyInfo)) {
      return true;
    }
    IEntityPropertyInfo entityProperty = (IEntityPropertyInfo) property;

    return InternalMethods.asIEntityTypeInternal(type).isPersistent()
            && ((InternalMethods.asIQueryablePropertyInfoInternal(entityProperty).isColumn()
            || InternalMethods.asIQueryablePropertyInfoInternal(entityProperty).isTypekey()
            || InternalMethods.asIQueryablePropertyInfoInternal(entityProperty).isLink())
            && !((InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property)).isColumnInDb()));
  }

  /**
   * Each node kind has its own rule. Columns and links need a persistent, loadable owner, a
   * database column and a loadable node. Arrays need the owner type and the node's owning entity
   * to be loadable, and typekeys need a loadable owner and node. Any other node, including null,
   * yields true, while a property that is not an entity property always yields false.
   */
  static boolean isLoadable(IEntityTypeInternal ownerType, IPropertyInfo property, IFieldNode column) {
    if (!(property instanceof IEntityPropertyInfo)) {
      return false;
    }
    if (column instanceof IColumnNode) {
      return ownerType.isPersistent() && ownerType.isLoadable()
              && (InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property).isColumnInDb())
              && column.isLoadable();
    } else if (column instanceof IArrayNode) {
      return ownerType.isLoadable() && column.getOwner().isLoadable();
    } else if (column instanceof ILinkNode) {
      return ownerType.isPersistent() && ownerType.isLoadable()
              && (InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) property).isColumnInDb())
              && column.isLoadable();
    } else if (column instanceof ITypekeyNode) {
      return ownerType.isLoadable() && column.isLoadable();
    }

    return true;
  }

  /**
   * The other object must be an AbstractFieldInfo, or the cast throws. A name equal to the ID
   * column name, in any case, sorts first, and n1 is checked before n2. A trailing ID is then
   * dropped before a case-insensitive compare, so fooID against FoobarID compares foo with Foobar
   * and returns a negative value.
   */
  @Override
  public int compareTo(Object o) {
    String n1 = _propName;
    String n2 = ((AbstractFieldInfo) o)._propName;
    // put ID first, sort rest alpha, where "foo" appears before "fooBar!", and "fooID" appears before "FoobarID"
    if (KeyableBean.ID_DYNPROP.getColumnName().equalsIgnoreCase(n1)) {
      return -1;
    }
    if (KeyableBean.ID_DYNPROP.getColumnName().equalsIgnoreCase(n2)) {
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
}
