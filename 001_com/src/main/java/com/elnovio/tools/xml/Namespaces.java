package com.elnovio.tools.xml;

import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Normalizes the namespaces of an XML document to the default namespace
 * for the document. When the namespace of any node in the document
 * matches the default namespace, it appears in the serialized form of
 * the element as:
 * {@code &lt;element&gt; } instead of {@code &lt;prefix:element &xmlns:prefix="default_namespace"&gt;}
 */
public class Namespaces {
  private Namespaces() {
  }

  /**
   * @param root         the root node of an XML document whose serialized form doesn't specify a namespace prefix for
   *                     the document's namespace or the document schema URL.
   * @param namespace the namespace of the document
   */
  public static void fix(PLXMLNode root, final String namespace) {
    // Only the root's xmlns declarations and schema location attributes are removed;
    // attributes on descendants are kept. The iterator's remove is used so the map can be changed
    // during the loop.
    Map<String, String> attributes = root.getAttributes();
    Iterator<String> iter = attributes.keySet().iterator();
    while (iter.hasNext()) {
      String name = iter.next();
      if (name.startsWith("xmlns") || name.endsWith("noNamespaceSchemaLocation") || name.endsWith("schemaLocation")) {
        iter.remove();
      }
    }
    // Nodes outside the given namespace are moved into it, keeping their local name and prefix.
    // The namespace must be non-null, since equals is called on it.
    root.each(new XMLNodeVisitor<PLXMLNode>() {
      public void visit(PLXMLNode node) {
        QName qname = (QName) node.getQName();
        if (!namespace.equals(qname.getNamespaceURI())) {
          node.setQName(
                  new QName(namespace, qname.getLocalPart(), qname.getPrefix()));
        }
      }
    });
  }
}
