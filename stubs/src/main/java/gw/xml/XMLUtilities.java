// Stands in for the platform's XML helpers: an element's qualified name as text.
package gw.xml;

import javax.xml.namespace.QName;

public final class XMLUtilities {
  private XMLUtilities() {
  }

  /** "name" for an element in no namespace, else "{namespace}name". */
  public static String qnameToString(QName qname) {
    return qname.toString();
  }
}
