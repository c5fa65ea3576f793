// Stands in for the platform's description of a field of a product model object that holds other
// objects: in a product model XML file, a child element of the field's name (e.g. <Options>) that
// holds an element for each object.
package gw.api.productmodel;

import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

public class ProductModelArrayField<E, O> {
  private final String _name;

  public ProductModelArrayField(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  /** Appends the object's element to the field's child element of the owner, adding that child if it has none. */
  public void addToXMLNode(PLXMLNode owner, PLXMLNode element) {
    PLXMLNode list = owner.getChildElement(_name);
    if (list == null) {
      list = new PLXMLNode(new QName(owner.getQName().getNamespaceURI(), _name));
      owner.addChild(list);
    }
    list.addChild(element);
  }
}
