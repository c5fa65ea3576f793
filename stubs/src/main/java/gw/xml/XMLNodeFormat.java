// Stands in for the platform's XML output formats under the name some tools use: the formats of
// IXMLNodeFormat (XMLNodeFormat.DEFAULT, XMLNodeFormat.DIFF_FRIENDLY), and one that keeps the
// attributes in their order.
package gw.xml;

import java.util.List;
import javax.xml.namespace.QName;

public interface XMLNodeFormat extends IXMLNodeFormat {
  /** As DEFAULT, but with the attributes in the order the element holds them. */
  IXMLNodeFormat UNSORTED_ATTRIBUTES = new DefaultXMLNodeFormat() {
    @Override
    public void sortAttributes(QName elementName, List<String> attributeNames) {
    }
  };
}
