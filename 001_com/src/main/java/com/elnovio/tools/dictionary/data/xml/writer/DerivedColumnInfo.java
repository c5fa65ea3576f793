/*
 * Describes a derived field that is always virtual. Its type comes from the property's feature
 * type, and it is written as a derivedColumn element. Unlike the other field kinds, writeXml
 * writes the type-specific attributes directly instead of going through writeAttributes. So no
 * columnName or isVirtualProperty attribute is written, even though _isVirtualProperty is true.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DerivedColumnInfo extends AbstractFieldInfo {
  // special pieces of derived column metadata
  String _typeLink;
  boolean _asArray = false;

  public DerivedColumnInfo(IFieldNode column, IPropertyInfo propertyInfo, IEntityTypeInternal baseEntity) {
    super(column, propertyInfo);

    _isVirtualProperty = true;
    // Writability and export come from the property info rather than from the node. Export also
    // needs the base entity to be exportable.
    if (propertyInfo.isScriptable() && propertyInfo.isWritable()) {
      _isWritable = true;
    }
    if (propertyInfo instanceof IEntityPropertyInfo) {
      IEntityPropInfoInternal entPropInfo = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propertyInfo);
      if (baseEntity.isExportable() && entPropInfo.isExportable()) {
        _isExportable = true;
      }
    }
    setTypeDetails(propertyInfo);
  }

  @Override
  public void writeXml(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeStartElement("derivedColumn");
    writeBasicAttributes(writer);
    writeTypeSpecificAttributes(writer);
    writeTags(writer);
    writer.writeEndElement();
  }

  @Override
  public void writeTypeSpecificAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeAttribute("type", _type);
    writer.writeAttribute("typeDescription", _typeDescription);
    // An empty link, which is left when the type lookup fails or finds a type that is not an
    // entity type, writes no typeLink.
    if (!StringUtil.isEmpty(_typeLink)) {
      writer.writeAttribute("typeLink", _typeLink);
    }
    if (_asArray) {
      writer.writeAttribute("isArray", Boolean.toString(_asArray));
    }
    if (_isWritable) {
      writer.writeAttribute("isWritable", Boolean.toString(_isWritable));
    }
    if (_isExportable) {
      writer.writeAttribute("isExportable", Boolean.toString(_isExportable));
    }
  }

  /**
   * Strips the entity. prefix, then marks arrays written either with a trailing [] or as a name
   * wrapped in angle brackets; for example, entity.Contact[] becomes Contact with _asArray true.
   * The bare name is then looked up again as entity.<name>. An unknown name keeps the bare name as
   * its type and gets no link. An entity type uses the type's relative name, and links to typelist
   * when the name starts with typekey., otherwise to entity.
   */
  private void setTypeDetails(IPropertyInfo property) {
    String entity;
    entity = property.getFeatureType().getName();
    _asArray = false;
    if (entity.startsWith("entity.")) {
      entity = entity.substring("entity.".length());
    }
    if (entity.endsWith("[]")) {
      _asArray = true;
      entity = entity.substring(0, entity.indexOf("[]"));
    }
    // Matches only when the whole name is enclosed in angle brackets, because matches tests the
    // entire string. The text between the first < and the first > is kept.
    if (entity.matches("\\<.*\\>")) {
      _asArray = true;
      entity = entity.substring(entity.indexOf("<") + 1, entity.indexOf(">"));
    }

    _typeDescription = entity;
    _typeLink = "";
    IType proxy = TypeSystem.getByFullNameIfValid("entity." + entity);
    if (proxy == null) {
      _type = entity;
    } else {
      ITypeInfo type = proxy.getTypeInfo();
      if (type instanceof IEntityTypeInfo) {
        _type = proxy.getRelativeName();
        if (entity.startsWith("typekey.")) {
          _typeLink = "typelist";
        } else { // link to generic entity
          _typeLink = "entity";
        }
      } else {
        _type = entity;
      }
    }
  }
}
