/*
 * Describes a plain column field: its stored type, readable type name, length, default,
 * nullability, load flags and membership in a unique index. The constructor derives all of these
 * from the column node and the owning entity. For a displayname column it skips the flags that
 * come from the node. writeXml writes everything through the base class's attribute order inside a
 * column element.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ColumnInfo extends AbstractFieldInfo {
  Integer _typeLength;
  String _default;
  boolean _isInUniqueIndex;

  public ColumnInfo(IFieldNode column, IPropertyInfo propertyInfo, IEntityTypeInternal baseEntity) {
    super(column, propertyInfo);

    // Localization is read only when the property is a column property; otherwise the flag stays
    // false.
    if (propertyInfo instanceof IColumnPropertyInfo) {
      IColumnPropInfoInternal colInfo = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) propertyInfo);
      _isLocalizedStorage = colInfo.hasLocalization();
    }
    // Callers must pass an IColumnNode; the cast throws otherwise.
    IColumnNode columnNode = (IColumnNode) column;
    setTypeDetails(columnNode);
    _typeLength = getTypeLength(columnNode);
    _default = null;
    _isInUniqueIndex = false;

    // For displayname, the default, non-null, loadable, overwrite and index flags stay unset and
    // setCommonAttributes is skipped. writeAttributes will write only isVirtualProperty for it.
    if (checkIsVirtualProperty(_columnName)) {
      // property is explicitly designated as virtual
    } else {
      if (columnNode.getDefault() != null) {
        _default = columnNode.getDefault();
      }
      if (!columnNode.isNullok()) {
        _isNonNull = true;
      }
      if (isLoadable(baseEntity, propertyInfo, columnNode)) {
        _isLoadable = true;
      }
      if (columnNode.isOverwrittenInStagingTable()) {
        _isOverwrittenOnLoad = true;
      }
      if (isUniqueIndex(columnNode)) {
        _isInUniqueIndex = true;
      }

      setCommonAttributes(columnNode, baseEntity);
    }
  }

  @Override
  public void writeXml(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeStartElement("column");
    writeBasicAttributes(writer);
    writeAttributes(writer);
    writeTags(writer);
    writer.writeEndElement();
  }

  @Override
  public void writeTypeSpecificAttributes(XMLStreamWriter writer)
          throws XMLStreamException {
    writer.writeAttribute("type", _type);
    writer.writeAttribute("typeDescription", _typeDescription);
    if (_typeLength != null) {
      writer.writeAttribute("typeLength", Integer.toString(_typeLength));
    }

    if (_default != null) {
      writer.writeAttribute("default", _default);
    }
    if (_isNonNull) {
      writer.writeAttribute("isNonNull", Boolean.toString(_isNonNull));
    }
    if (_isOverwrittenOnLoad) {
      writer.writeAttribute("isOverwrittenOnLoad", Boolean.toString(_isOverwrittenOnLoad));
    }
    if (_isLoadable) {
      writer.writeAttribute("isLoadable", Boolean.toString(_isLoadable));
    }
    if (_isInUniqueIndex) {
      writer.writeAttribute("isInUniqueIndex", Boolean.toString(_isInUniqueIndex));
    }
  }


  /**
   * Walks every index of the owning entity. Returns true at the first unique index that lists a
   * column with exactly this name; letter case matters.
   */
  private boolean isUniqueIndex(IColumnNode column) {
    for (IndexNode indexData : column.getOwner().getIndexes()) {
      if (indexData.isUnique()) {
        for (IndexColNode o : indexData.getColumns()) {
          if (o.getName().equals(column.getName())) {
            return true;
          }
        }
      }
    }
    return false;
  }


  /**
   * A JVM array descriptor is turned into a readable name before cleanup. For example,
   * [Ljava.lang.String; becomes java.lang.String[], and cleanupTypeName then turns that into
   * String.
   */
  private void setTypeDetails(IColumnNode column) {
    _type = column.getType();

    String desc = _type;
    if (desc.startsWith("[L") && desc.endsWith(";")) {
      desc = desc.substring(2, desc.length() - 1) + "[]";
    }

    _typeDescription = cleanupTypeName(desc);
  }

  /**
   * Only columns stored in the database get a length. A null length from the constrained data
   * type, or a column outside the database, leaves typeLength out of the XML.
   */
  private static Integer getTypeLength(IColumnNode column) {

    if (column.isColumnInDb()) {
      IDataType dataType = column.getDataType();
      Integer length = dataType.asConstrainedDataType().getLength(null, null);
      if (length != null) {
        return length;
      }
    }
    return null;
  }

  private static String cleanupTypeName(String desc) {

    // A dot at index 0 is not treated as a package separator, so such a name keeps its full text.
    if (desc.indexOf(".") > 0) {
      desc = stripFQCN(desc);
    }

    // strip any trailing "[]" from the description
    if (desc.endsWith("[]")) {
      desc = desc.substring(0, desc.length() - 2);
    }

    return desc;
  }


  private static String stripFQCN(String titleDesc) {
    int lastDot = titleDesc.lastIndexOf(".");
    return titleDesc.substring(lastDot + 1);
  }
}
