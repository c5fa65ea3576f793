// Stand-in for the platform's widget that shows a value. Its value expression is read as a path,
// name.Property.Property...: the name is one the PCF declares (PCFElementConfig.getSymbolType), each
// property one of the type before it; the value's type and property are those the path ends on, and
// unknown when the expression is no such path.
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.CodeMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.OptionalMethodHandle;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class ValueWidget extends Widget<ValueWidgetConfig> {
  public ValueWidget(ValueWidgetConfig config, PCFElement<?> parent) {
    super(config, parent);
  }

  public IMethodHandle getValueExpression() {
    return CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "value");
  }

  public OptionalMethodHandle getRequiredExpression() {
    return new OptionalMethodHandle(CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "required"));
  }

  /** The property the value path ends on, or null. */
  public IPropertyInfo getPropertyInfo() {
    Object end = resolveValuePath();
    return end instanceof IPropertyInfo ? (IPropertyInfo) end : null;
  }

  /** The type of the value path, else the declared valueType, else null. */
  public IType getValueType() {
    Object end = resolveValuePath();
    if (end instanceof IPropertyInfo) {
      return ((IPropertyInfo) end).getFeatureType();
    }
    return end instanceof IType ? (IType) end : getConfig().getValueType();
  }

  /** The type of a one-name path, the last property of a longer one, or null. */
  private Object resolveValuePath() {
    String value = getConfig().getXMLNode().getAttributeValue("value").trim();
    if (!value.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*")) {
      return null;
    }
    String[] names = value.split("\\.");
    IType type = getConfig().getSymbolType(names[0]);
    IPropertyInfo property = null;
    for (int i = 1; i < names.length && type != null; i++) {
      property = null;
      for (IPropertyInfo candidate : type.getTypeInfo().getProperties()) {
        if (candidate.getName().equals(names[i])) {
          property = candidate;
        }
      }
      type = property == null ? null : property.getFeatureType();
    }
    if (type == null) {
      return null;
    }
    return property != null ? property : type;
  }
}
