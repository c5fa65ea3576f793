// Stands in for the platform's parameter of a data type definition: a parameter element with its
// name, the full name of its Java type (type), whether a column must give it (required) and its
// value when the column does not (default).
package com.elnovio.commons.metadata.datatype2.def;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import org.w3c.dom.Element;

public class ParameterDefNode {
  private final String _name;
  private final String _type;
  private final boolean _required;
  private final String _default;

  ParameterDefNode(Element element) {
    _name = XmlElements.attr(element, "name");
    _type = XmlElements.attr(element, "type");
    _required = XmlElements.flag(element, "required", false);
    _default = XmlElements.attr(element, "default");
  }

  public String getName() {
    return _name;
  }

  /** The parameter's type, java.lang.String when the element names none. */
  public IType getType() {
    return TypeSystem.getByFullName(_type != null ? _type : String.class.getName());
  }

  public boolean isRequired() {
    return _required;
  }

  public String getDefault() {
    return _default;
  }
}
