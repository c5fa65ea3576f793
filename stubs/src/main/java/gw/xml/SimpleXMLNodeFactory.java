// Stands in for the platform's plain node factory: every element becomes an XMLNode, or a node of
// the given node class whose default name (getDefaultQName) the element has.
package gw.xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class SimpleXMLNodeFactory implements XMLNodeFactory<XMLNode> {
  private final Map<QName, Class<? extends XMLNode>> _classes = new HashMap<>();

  public SimpleXMLNodeFactory() {
  }

  /** Each class needs a public constructor of no arguments. */
  public SimpleXMLNodeFactory(List<? extends Class<? extends XMLNode>> nodeClasses) {
    for (Class<? extends XMLNode> nodeClass : nodeClasses) {
      _classes.put(newNode(nodeClass).getDefaultQName(), nodeClass);
    }
  }

  public XMLNode createNode(QName qname, XMLNode parent, Attributes attributes) {
    Class<? extends XMLNode> nodeClass = _classes.get(qname);
    if (nodeClass == null) {
      return new XMLNode(qname);
    }
    XMLNode node = newNode(nodeClass);
    node.setQName(qname);
    return node;
  }

  private static XMLNode newNode(Class<? extends XMLNode> nodeClass) {
    try {
      return nodeClass.getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(nodeClass + " is no node class with a public constructor of no arguments", e);
    }
  }
}
