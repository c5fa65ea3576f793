// Stands in for the platform's description of a field of a product model object (a coverage term
// pattern, an option...): its name, the type of its value and the attribute that holds it in the
// object's element of a product model XML file (config/resources/productmodel/**).
package gw.api.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.math.BigDecimal;

public class ProductModelField<V, O> {
  private final String _name;
  private final Class<V> _valueType;
  private final String _xmlAttributeName;

  /** A field held in the attribute of its name with the first letter in lower case ("MinVal" in minVal). */
  public ProductModelField(String name, Class<V> valueType) {
    this(name, valueType, Character.toLowerCase(name.charAt(0)) + name.substring(1));
  }

  public ProductModelField(String name, Class<V> valueType, String xmlAttributeName) {
    _name = name;
    _valueType = valueType;
    _xmlAttributeName = xmlAttributeName;
  }

  public String getName() {
    return _name;
  }

  public String getXMLAttributeName() {
    return _xmlAttributeName;
  }

  /** Writes the value into the attribute of the object's element (a number in plain digits); null removes it. */
  public void setToXMLNode(PLXMLNode node, V value) {
    String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    node.setAttributeValue(_xmlAttributeName, text);
  }

  @Override
  public String toString() {
    return _name + " (" + _valueType.getSimpleName() + ")";
  }
}
