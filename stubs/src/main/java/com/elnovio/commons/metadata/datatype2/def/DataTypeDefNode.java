// Stands in for the platform's data type definition: the root element of a .dti file of a module's
// config/datatypes, naming the Java type of its values (valueType) and its parameters (parameter
// children). The data type's name is the file's name.
package com.elnovio.commons.metadata.datatype2.def;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class DataTypeDefNode {
  private final String _valueType;
  private final List<ParameterDefNode> _parameterDefs = new ArrayList<>();

  private DataTypeDefNode(Element root) {
    _valueType = XmlElements.attr(root, "valueType");
    for (Element parameter : XmlElements.children(root, "parameter")) {
      _parameterDefs.add(new ParameterDefNode(parameter));
    }
  }

  public static DataTypeDefNode parse(File file) {
    return new DataTypeDefNode(XmlElements.parse(file));
  }

  /** The full name of the Java type of the values, java.lang.String when the file gives none. */
  public String getValueType() {
    return _valueType != null ? _valueType : String.class.getName();
  }

  /** The parameters a column of this type may give, in their order; a new list each call. */
  public List<ParameterDefNode> getParameterDefs() {
    return new ArrayList<>(_parameterDefs);
  }
}
