// Stands in for the platform's XML node: an element with its name, attributes in document order,
// child elements, text, and the comments that stand before it or close its content. Nodes are
// read by PLXMLParser and written back with writeTo in a chosen IXMLNodeFormat.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;
import gw.xml.IXMLNode;
import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLNodeVisitor;
import gw.xml.XmlException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

public class PLXMLNode implements IXMLNode, Cloneable {
  private QName _qname;
  private Map<String, String> _attributes = new LinkedHashMap<>();
  private List<PLXMLNode> _children = new ArrayList<>();
  private String _text;
  private FileNameAndLineNumber _location;
  private PLXMLNode _parent;
  /** Comments between the previous sibling (or the parent's start tag) and this element. */
  List<String> _leadingComments = new ArrayList<>();
  /** Comments after the last child, before this element's end tag. */
  List<String> _trailingComments = new ArrayList<>();
  /** Whether the element is written commented out. */
  private boolean _commented;

  public PLXMLNode(String elementName) {
    this(new QName(elementName));
  }

  public PLXMLNode(QName qname) {
    _qname = qname;
  }

  /** A node of a node class, named by its default name until the parser names it. */
  public PLXMLNode() {
  }

  public QName getQName() {
    if (_qname == null) {
      _qname = getDefaultQName();
    }
    return _qname;
  }

  /** The name of a node of this class made in code; node classes give theirs. */
  public QName getDefaultQName() {
    return null;
  }

  /** Puts the element in another namespace or renames it; the writer declares a namespace not yet in scope. */
  public void setQName(QName qname) {
    _qname = qname;
  }

  /** The element's local name, without a namespace prefix. */
  public String getElementName() {
    return getQName().getLocalPart();
  }

  /** Renames the element, keeping its namespace and prefix. */
  public void setElementName(String name) {
    _qname = new QName(getQName().getNamespaceURI(), name, getQName().getPrefix());
  }

  /** The comment that stands before the element, or null. */
  public String getComment() {
    return _leadingComments.isEmpty() ? null : String.join("\n", _leadingComments);
  }

  /** Sets the comment that stands before the element; null drops it. */
  public void setComment(String comment) {
    _leadingComments.clear();
    if (comment != null) {
      _leadingComments.add(comment);
    }
  }

  /** Whether the element is written as a comment (<!-- <element .../> -->). */
  public boolean isCommented() {
    return _commented;
  }

  public void setCommented(boolean commented) {
    _commented = commented;
  }

  /** Where the parser read the element, or null for a node made in code. */
  public FileNameAndLineNumber getLocation() {
    return _location;
  }

  public void parseSetLocation(FileNameAndLineNumber location) {
    _location = location;
  }

  /** The attributes by their name as written (with any prefix), in document order; live. */
  public Map<String, String> getAttributes() {
    return _attributes;
  }

  public String getAttributeValue(String name) {
    return _attributes.get(name);
  }

  public boolean containsAttribute(String name) {
    return _attributes.containsKey(name);
  }

  /**
   * The declared attribute's value as its type (the text for String, else the type's
   * valueOf(String): boxed primitives, enums), or the declared default when the element lacks it.
   */
  public <T> T getAttributeValue(XMLAttributeDeclaration<T> attribute) {
    String text = _attributes.get(attribute.getAttributeName());
    if (text == null) {
      return attribute.getDefaultValue();
    }
    if (attribute.getType() == String.class) {
      return attribute.getType().cast(text);
    }
    try {
      return attribute.getType().cast(attribute.getType().getMethod("valueOf", String.class).invoke(null, text));
    } catch (ReflectiveOperationException e) {
      throw new XmlException(getLocation() + ": attribute " + attribute.getAttributeName() + "=\"" + text
          + "\" is no " + attribute.getType().getSimpleName(), e);
    }
  }

  /** Sets the attribute, keeping its place if it was there; a null value removes it. */
  public void setAttributeValue(String name, String value) {
    if (value == null) {
      _attributes.remove(name);
    } else {
      _attributes.put(name, value);
    }
  }

  /**
   * Sets the attribute a node class declares, written as its value's text (a value of its type, or
   * the text itself); null removes it.
   */
  public void setAttributeValue(XMLAttributeDeclaration<?> attribute, Object value) {
    setAttributeValue(attribute.getAttributeName(), value == null ? null : value.toString());
  }

  /** Replaces all attributes by those of the map. */
  public void setAttributes(Map<String, String> attributes) {
    _attributes = new LinkedHashMap<>(attributes);
  }

  public void removeAttributeValue(String name) {
    _attributes.remove(name);
  }

  /** The first child element of that local name, as the node class it was made of, or null. */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> T getChildElement(String elementName) {
    for (PLXMLNode child : _children) {
      if (child.getElementName().equals(elementName)) {
        return (T) child;
      }
    }
    return null;
  }

  /** The first child element of that namespace and local name, or null. */
  public PLXMLNode getChildElement(QName qname) {
    for (PLXMLNode child : _children) {
      if (child.getQName().equals(qname)) {
        return child;
      }
    }
    return null;
  }

  /** The first child element of the class, or null. */
  public <T extends PLXMLNode> T getChildElement(Class<T> type) {
    List<T> found = getChildList(type);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The first child element the declaration names (by local name), or null. */
  public <T extends PLXMLNode> T getChildElement(XMLChildElementDeclaration<T> child) {
    return child.getElementClass().cast(getChildElement(child.getElementName()));
  }

  /** The child elements the declaration names (by local name), in document order. */
  public <T extends PLXMLNode> List<T> getChildList(XMLChildListDeclaration<T> children) {
    List<T> list = new ArrayList<>();
    for (PLXMLNode child : _children) {
      if (child.getElementName().equals(children.getElementName())) {
        list.add(children.getElementClass().cast(child));
      }
    }
    return list;
  }

  public void addChild(PLXMLNode child) {
    _children.add(child);
    child._parent = this;
  }

  /** Inserts the child before the child now at that index. */
  public void addChild(PLXMLNode child, int index) {
    _children.add(index, child);
    child._parent = this;
  }

  /** Inserts the child before the existing child (at the end when that is no child). */
  public void addChildElementBefore(PLXMLNode child, PLXMLNode before) {
    int index = _children.indexOf(before);
    addChild(child, index < 0 ? _children.size() : index);
  }

  /** The index of the child among the child elements, or -1. */
  public int getIndexOfChild(PLXMLNode child) {
    return _children.indexOf(child);
  }

  /** The element this one was added to, or null for a root. */
  public PLXMLNode getParent() {
    return _parent;
  }

  /** The topmost element above this one, or this one when it has no parent. */
  public PLXMLNode getRoot() {
    PLXMLNode root = this;
    while (root._parent != null) {
      root = root._parent;
    }
    return root;
  }

  /** The nearest element above this one that is of the class, or null. */
  public <T extends PLXMLNode> T getAncestor(Class<T> type) {
    for (PLXMLNode node = _parent; node != null; node = node._parent) {
      if (type.isInstance(node)) {
        return type.cast(node);
      }
    }
    return null;
  }

  public int getNumChildren() {
    return _children.size();
  }

  /** The child elements of the class, in document order. */
  public <T extends PLXMLNode> List<T> getChildList(Class<T> type) {
    List<T> found = new ArrayList<>();
    for (PLXMLNode child : _children) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
    }
    return found;
  }

  /** The child elements of that namespace and local name, in document order (a new list). */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> List<T> getChildList(QName qname) {
    List<T> found = new ArrayList<>();
    for (PLXMLNode child : _children) {
      if (child.getQName().equals(qname)) {
        found.add((T) child);
      }
    }
    return found;
  }

  /** The child elements of that local name, in document order (a new list). */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> List<T> getChildList(String elementName) {
    List<T> found = new ArrayList<>();
    for (PLXMLNode child : _children) {
      if (child.getElementName().equals(elementName)) {
        found.add((T) child);
      }
    }
    return found;
  }

  /** Removes the child elements of that namespace and local name. */
  public void removeChildElement(QName qname) {
    _children.removeIf(child -> child.getQName().equals(qname));
  }

  public void removeChildElement(PLXMLNode child) {
    _children.remove(child);
  }

  /** Hands this node, then each node below it in document order, to the visitor. */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> void each(XMLNodeVisitor<T> visitor) {
    visitor.visit((T) this);
    for (PLXMLNode child : _children) {
      child.each(visitor);
    }
  }

  /** Hands each child element, in document order, to the visitor. */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> void eachChild(XMLNodeVisitor<T> visitor) {
    for (PLXMLNode child : new ArrayList<>(_children)) {
      visitor.visit((T) child);
    }
  }

  /** This node and the nodes below it that the predicate accepts, in document order. */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> List<T> findAll(XMLNodePredicate<T> predicate) {
    List<T> found = new ArrayList<>();
    each((XMLNodeVisitor<T>) node -> {
      if (predicate.accept(node)) {
        found.add(node);
      }
    });
    return found;
  }

  /** The first of this node and the nodes below it that the predicate accepts, or null. */
  public <T extends PLXMLNode> T findFirst(XMLNodePredicate<T> predicate) {
    List<T> found = findAll(predicate);
    return found.isEmpty() ? null : found.get(0);
  }

  /** This node and the nodes below it that are of the class, in document order. */
  public <T extends PLXMLNode> List<T> findByClass(Class<T> type) {
    List<T> found = new ArrayList<>();
    each(node -> {
      if (type.isInstance(node)) {
        found.add(type.cast(node));
      }
    });
    return found;
  }

  /** A deep copy: the attributes, text, comments and every node below are copied too. */
  @Override
  public PLXMLNode clone() {
    try {
      PLXMLNode copy = (PLXMLNode) super.clone();
      copy._attributes = new LinkedHashMap<>(_attributes);
      copy._leadingComments = new ArrayList<>(_leadingComments);
      copy._trailingComments = new ArrayList<>(_trailingComments);
      copy._children = new ArrayList<>();
      copy._parent = null;
      for (PLXMLNode child : _children) {
        copy.addChild(child.clone());
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Whether the node equals the other one: the same name, attributes (in any order) and text, and
   * equal child elements in the same order; comments and locations do not count.
   */
  public boolean _equals(PLXMLNode other) {
    if (other == null || !_qname.equals(other._qname) || !_attributes.equals(other._attributes)
        || !java.util.Objects.equals(_text, other._text) || _children.size() != other._children.size()) {
      return false;
    }
    for (int i = 0; i < _children.size(); i++) {
      if (!_children.get(i)._equals(other._children.get(i))) {
        return false;
      }
    }
    return true;
  }

  /** A hash code that agrees with _equals. */
  public int _hashCode() {
    int hash = java.util.Objects.hash(_qname, _attributes, _text);
    for (PLXMLNode child : _children) {
      hash = 31 * hash + child._hashCode();
    }
    return hash;
  }

  /** The child elements, in document order; live, so edits change the tree. */
  @SuppressWarnings("unchecked")
  public <T extends PLXMLNode> List<T> getChildren() {
    return (List<T>) _children;
  }

  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _text = text;
  }

  public void writeTo(File file) throws IOException {
    writeTo(file, IXMLNodeFormat.DEFAULT);
  }

  public void writeTo(File file, IXMLNodeFormat format) throws IOException {
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      writeTo(out, format);
    }
  }

  public void writeTo(OutputStream out) throws IOException {
    writeTo(out, IXMLNodeFormat.DEFAULT);
  }

  /** Writes the document (declaration and this element) as UTF-8; the stream is left open. */
  public void writeTo(OutputStream out, IXMLNodeFormat format) throws IOException {
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    new XMLNodeWriter(writer, format).writeDocument(this);
    writer.flush();
  }

  /** The document (declaration and this element) in the default layout. */
  public String asFormattedUTFString() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try {
      writeTo(out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /** Writes the document (declaration and this element) through the gw.xml writer. */
  public void writeTo(gw.xml.XMLNodeWriter writer) throws IOException {
    new XMLNodeWriter(writer.getWriter(), writer.getFormat()).writeDocument(this);
    writer.finish();
  }

  @Override
  public String toString() {
    return "<" + getElementName() + " " + _attributes + ">";
  }
}
