// Stands in for the platform's node factory that finds the class of each element by its name: the
// class <package>.<element name><suffix> of the first of its packages that has one, made through its
// no-argument constructor. An element with no class becomes a plain node.
package gw.xml;

import gw.xml.parser2.PLXMLNode;

import java.lang.reflect.InvocationTargetException;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class ReflectiveXMLNodeFactory implements XMLNodeFactory<PLXMLNode> {
  private final String[] _packages;
  private String _classSuffix = "";

  public ReflectiveXMLNodeFactory(String packageName) {
    this(new String[] {packageName});
  }

  public ReflectiveXMLNodeFactory(String[] packages) {
    _packages = packages.clone();
  }

  /** The text after the element name in a class's name, e.g. "Node" for WorkflowNode. */
  public void setClassSuffix(String classSuffix) {
    _classSuffix = classSuffix;
  }

  @Override
  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
    for (String packageName : _packages) {
      Class<?> nodeClass;
      try {
        nodeClass = Class.forName(packageName + "." + qname.getLocalPart() + _classSuffix);
      } catch (ClassNotFoundException e) {
        continue;
      }
      try {
        PLXMLNode node = (PLXMLNode) nodeClass.getDeclaredConstructor().newInstance();
        node.setQName(qname);
        return node;
      } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
        throw new XmlException("Could not make the node of <" + qname.getLocalPart() + ">: " + e, e);
      }
    }
    return new PLXMLNode(qname);
  }
}
