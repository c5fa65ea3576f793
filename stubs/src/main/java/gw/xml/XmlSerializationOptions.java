// Stands in for the platform's options of writing an XML element. Sorting puts the children of a
// schema-typed element into its schema's order; this layer's elements are always written in
// document order, so the option is kept but changes nothing.
package gw.xml;

public class XmlSerializationOptions {
  private boolean _sort = true;

  public XmlSerializationOptions withSort(boolean sort) {
    _sort = sort;
    return this;
  }

  public boolean getSort() {
    return _sort;
  }
}
