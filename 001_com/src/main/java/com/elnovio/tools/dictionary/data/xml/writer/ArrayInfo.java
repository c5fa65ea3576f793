/*
 * Describes an array field, holding its target entity and its validation, load and overwrite
 * flags. It writes the field as an array element that carries the shared attributes and then a
 * targetEntity child.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;

import gw.lang.reflect.IPropertyInfo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ArrayInfo extends AbstractFieldInfo {
  String _targetEntityName;
  boolean _isTriggersValidation;
  public ArrayInfo(IFieldNode column, IPropertyInfo propertyInfo, IEntityTypeInternal baseEntity) {
    super(column, propertyInfo);

    // The cast below needs a concrete ArrayNode, not just an IArrayNode, and throws
    // ClassCastException if given anything else.
    assert (column instanceof IArrayNode);
    ArrayNode arrayNode = (ArrayNode)column;
    _description = ((ArrayNode) column).getDescription();
    _isDeprecated = ((ArrayNode) column).isDeprecated();
    _targetEntityName = arrayNode.getTargetEntity().getEntityName();
    _isTriggersValidation = false;

    // A displayname array is only marked virtual. Its validation, load and overwrite flags stay
    // false, and writeAttributes writes only isVirtualProperty for it anyway.
    if (isDisplaynameProperty()) {
      _isVirtualProperty = true;
    } else {
      _isTriggersValidation = arrayNode.isTriggersValidation();
      _isLoadable = isLoadable(baseEntity, propertyInfo, arrayNode);
      _isOverwrittenOnLoad = arrayNode.isOverwrittenInStagingTable();

      setCommonAttributes(arrayNode, baseEntity);
    }
  }

  @Override
  public void writeXml(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeStartElement("array");
    writeBasicAttributes(writer);
    writeAttributes(writer);
    // The child comes after every attribute, because StAX rejects attributes on the array element
    // once a child element has been started.
    writer.writeStartElement("targetEntity");
    writer.writeAttribute("idref", _targetEntityName);
    writer.writeEndElement();
    writeTags(writer);
    writer.writeEndElement();
  }

  @Override
  public void writeTypeSpecificAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    if (_isTriggersValidation) {
      writer.writeAttribute("isTriggersValidation", Boolean.toString(_isTriggersValidation));
    }
    if (_isLoadable) {
      writer.writeAttribute("isLoadable", Boolean.toString(_isLoadable));
    }
    if (_isOverwrittenOnLoad) {
      writer.writeAttribute("isOverwrittenOnLoad", Boolean.toString(_isOverwrittenOnLoad));
    }
  }
}
