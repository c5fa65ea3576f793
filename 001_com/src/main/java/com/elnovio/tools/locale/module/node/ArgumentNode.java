/*
 * Models an arg element of a step: a required name, a required type and a list of value children
 * whose text is turned into a Java object of the named type. getValues loads the type with
 * Class.forName and coerces each value's text through the Gosu type system. It returns either the
 * first coerced value or an array of all of them, which StepNode passes as one constructor
 * argument.
 */
package com.elnovio.tools.locale.module.node;

import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ArgumentNode extends PLXMLNode {

  public static final String MODULE_INSTALL_NAMESPACE = "http://elnovio.com/module/installation";
  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, "arg");

  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLChildListDeclaration<ValueNode> VALUE;
  public static final XMLAttributeDeclaration<String> TYPE;

  static {
    final XMLNodeMetadataBuilder xb = new XMLNodeMetadataBuilder();

    NAME = xb.attribute("name", String.class).required().build();
    VALUE = xb.childList(ValueNode.ELEMENT_NAME.getLocalPart(), ValueNode.class).build();
    TYPE = xb.attribute("type", String.class).required().build();
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getType() {
    return getAttributeValue(TYPE);
  }

  public List<ValueNode> getValueNodes() {
    return getChildList(VALUE);
  }

  public Object getValues() {

    final List<ValueNode> nodes = getValueNodes();
    final List<Object> values = new ArrayList<Object>();
    Class clazz = null;
    Object valueObj = null;

    try {
      // The type must be a binary class name that Class.forName can load; for an array this is a
      // descriptor such as [Ljava.lang.String;. A class that is not found is rethrown as an
      // unchecked RuntimeException.
      clazz = Class.forName(getType());
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException(e);
    }

    if (!clazz.isArray()) {
      final IType type = TypeSystem.get(clazz);
      coerceValues(nodes, type, values);
      // For a non-array type only the first value is used. With no value children the list is
      // empty and get(0) throws IndexOutOfBoundsException.
      valueObj = values.get(0);
    } else {
      final IType type = TypeSystem.get(clazz.getComponentType());
      coerceValues(nodes, type, values);
      // For example, type [Ljava.lang.Integer; with values 1 and 2 makes the component Integer and
      // yields an Integer[] of length 2.
      final Object[] temp = (Object[]) Array.newInstance(clazz.getComponentType(), values.size());
      values.toArray(temp);
      valueObj = temp;
    }

    return valueObj;
  }

  private void coerceValues(List<ValueNode> nodes, IType type, List<Object> values) {

    // Values are appended in document order, so array elements keep the order of the value
    // elements.
    for (final ValueNode node : nodes) {
      final String val = node.getText();
      values.add(ReflectUtil.coerce(val, type));
    }
  }
}
