// Stand-in for the platform's configuration of a widget that shows a value: an element with a value
// attribute (see PCFElementConfig), its label attribute and its declared valueType.
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.CodeMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;
import gw.xml.parser2.PLXMLNode;

public class ValueWidgetConfig extends PCFElementConfig {
  public ValueWidgetConfig(PLXMLNode node, PCFElementConfig parent) {
    super(node, parent);
  }

  public IMethodHandle getLabel() {
    return CodeMethodHandle.forAttribute(getXMLNode(), "label");
  }

  /** The type the valueType attribute names, or null without one or when it is not known. */
  public IType getValueType() {
    String valueType = getXMLNode().getAttributeValue("valueType");
    return valueType == null ? null : resolveType(valueType);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected PCFElement createElement(PCFElement parent) {
    return new ValueWidget(this, parent);
  }
}
