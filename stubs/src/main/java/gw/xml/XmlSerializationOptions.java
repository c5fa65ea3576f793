// Stands in for the platform's options of writing an XML element. Sorting puts the children of a
// schema-typed element into its schema's order; this layer's elements are always written in
// document order, so the option is kept but changes nothing. So do the attribute layout options:
// attributes stay on their element's line. Pretty output is indented; a validated XML schema is
// compiled before it is written, and one that does not compile is not written.
package gw.xml;

public class XmlSerializationOptions {
  private boolean _sort = true;
  private boolean _pretty = true;
  private boolean _attributeNewLine;
  private int _attributeIndent;
  private boolean _validate;

  public XmlSerializationOptions withSort(boolean sort) {
    _sort = sort;
    return this;
  }

  public boolean getSort() {
    return _sort;
  }

  public void setSort(boolean sort) {
    _sort = sort;
  }

  public boolean getPretty() {
    return _pretty;
  }

  public void setPretty(boolean pretty) {
    _pretty = pretty;
  }

  public void setAttributeNewLine(boolean attributeNewLine) {
    _attributeNewLine = attributeNewLine;
  }

  public void setAttributeIndent(int attributeIndent) {
    _attributeIndent = attributeIndent;
  }

  public boolean getValidate() {
    return _validate;
  }

  public void setValidate(boolean validate) {
    _validate = validate;
  }
}
