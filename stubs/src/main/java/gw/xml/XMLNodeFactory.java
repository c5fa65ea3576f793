// Stands in for the platform's XML node factory: makes the node for each element the parser reads;
// the parser then sets its attributes and adds it to its parent.
package gw.xml;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public interface XMLNodeFactory<T> {
  T createNode(QName qname, T parent, Attributes attributes);
}
