/*
 * Describes a foreign-key link field, holding its target entity and its export, validation, load,
 * overwrite and nullability flags. It writes the field as a foreignKey element that carries the
 * attributes and then a targetEntity child.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ForeignkeyInfo extends AbstractFieldInfo {
  String _targetEntityName;
  boolean _isExportAsId;
  boolean _isTriggersValidation;

  public ForeignkeyInfo(IFieldNode column, IPropertyInfo propertyInfo, IEntityTypeInternal baseEntity) {
    super(column, propertyInfo);
    // Callers must pass an ILinkNode; the cast right after this throws otherwise.
    assert column instanceof ILinkNode;
    ILinkNode linkNode = (ILinkNode) column;

    _targetEntityName = linkNode.getTargetEntity().getEntityName();
    _isTriggersValidation = false;
    _isExportAsId = false;

    // A displayname link is only marked virtual and keeps all its other flags false.
    if (isDisplaynameProperty()) {
      _isVirtualProperty = true;
    } else {
      // The loadable check uses a property looked up on the base entity by node name, not the
      // propertyInfo argument. So the node's name must be a property of that entity, or the lookup
      // and cast below fail.
      IEntityPropInfoInternal property = (IEntityPropInfoInternal) InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) baseEntity.getTypeInfo_Entity().getProperty(column.getName()));
      if (linkNode.isExportAsId()) {
        _isExportAsId = true;
      }

      if (linkNode.isTriggersValidation()) {
        _isTriggersValidation = true;
      }
      if (isLoadable(baseEntity, property, linkNode)) {
        _isLoadable = true;
      }
      if (linkNode.isOverwrittenInStagingTable()) {
        _isOverwrittenOnLoad = true;
      }
      if (!linkNode.isNullok()) {
        _isNonNull = true;
      }
      setCommonAttributes(linkNode, baseEntity);
    }
  }

  @Override
  public void writeXml(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeStartElement("foreignKey");
    writeBasicAttributes(writer);
    writeAttributes(writer);
    // Written after all attributes, because StAX accepts attributes only before the first child
    // element.
    writer.writeStartElement("targetEntity");
    writer.writeAttribute("idref", _targetEntityName);
    writer.writeEndElement();
    writeTags(writer);
    writer.writeEndElement();
  }

  @Override
  public void writeTypeSpecificAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    // The XML attribute is named isExportedAsID, which differs from the field name.
    if (_isExportAsId) {
      writer.writeAttribute("isExportedAsID", Boolean.toString(_isExportAsId));
    }
    if (_isTriggersValidation) {
      writer.writeAttribute("isTriggersValidation", Boolean.toString(_isTriggersValidation));
    }
    if (_isLoadable) {
      writer.writeAttribute("isLoadable", Boolean.toString(_isLoadable));
    }
    if (_isOverwrittenOnLoad) {
      writer.writeAttribute("isOverwrittenOnLoad", Boolean.toString(_isOverwrittenOnLoad));
    }
    if (_isNonNull) {
      writer.writeAttribute("isNonNull", Boolean.toString(_isNonNull));
    }
  }
}
