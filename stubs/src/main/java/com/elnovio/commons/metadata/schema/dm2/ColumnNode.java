// Stands in for the platform's column element: a value of a data type (type attribute) with the
// data type's parameters as columnParam children (name, value), e.g. a varchar's size. A
// localization child makes it keep a value a language.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import gw.datatype.IDataType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ColumnNode extends FieldNodeBase implements IColumnNode {
  private final String _type;
  private final String _default;
  private final Map<String, String> _columnParams = new LinkedHashMap<>();
  private final boolean _localized;
  private IDataType _dataType;

  public ColumnNode(EntityNodeBase owner, Element element, boolean customerExtension) {
    super(owner, element, customerExtension);
    _type = XmlElements.attr(element, "type");
    if (_type == null) {
      throw new IllegalStateException("Column " + this + " has no type");
    }
    _default = XmlElements.attr(element, "default");
    for (Element param : XmlElements.children(element, "columnParam")) {
      _columnParams.put(XmlElements.attr(param, "name"), XmlElements.attr(param, "value"));
    }
    _localized = !XmlElements.children(element, "localization").isEmpty();
  }

  protected boolean isStoredInColumn() {
    return true;
  }

  public String getType() {
    return _type;
  }

  public String getDefault() {
    return _default;
  }

  /** Whether the column keeps a value a language: it has a localization child element. */
  public boolean isLocalized() {
    return _localized;
  }

  /** The columnParam values by name. */
  public Map<String, String> getColumnParams() {
    return Collections.unmodifiableMap(_columnParams);
  }

  public synchronized IDataType getDataType() {
    if (_dataType == null) {
      _dataType = MetadataDependencies.getDataTypeFactory().getDataType(_type, _columnParams, toString());
    }
    return _dataType;
  }

  @Override
  public void verifyReferences() {
    getDataType();
  }
}
