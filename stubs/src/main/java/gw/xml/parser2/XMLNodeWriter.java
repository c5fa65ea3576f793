// Stands in for the platform's XML node writer: lays a node tree out as text in an
// IXMLNodeFormat, two spaces an indent level.
package gw.xml.parser2;

import gw.xml.IXMLNodeFormat;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

class XMLNodeWriter {
  private final Writer _out;
  private final IXMLNodeFormat _format;
  private final char _quote;
  /** Set while a commented-out element is written: comments within it are left out. */
  private boolean _insideComment;

  XMLNodeWriter(Writer out, IXMLNodeFormat format) {
    _out = out;
    _format = format;
    _quote = format.isUseDoubleQuotes() ? '"' : '\'';
  }

  void writeDocument(PLXMLNode root) throws IOException {
    _out.write("<?xml version=\"1.0\"?>\n");
    writeNode(root, "", true, new HashMap<>());
  }

  /** inScope: the namespace URI of each prefix ("" the default) that the enclosing elements declare. */
  private void writeNode(PLXMLNode node, String indent, boolean root, Map<String, String> inScope) throws IOException {
    writeComments(node._leadingComments, indent);
    if (node.isCommented() && !_insideComment) {
      StringWriter element = new StringWriter();
      XMLNodeWriter inner = new XMLNodeWriter(element, _format);
      inner._insideComment = true;
      inner.writeNode(node, indent, false, inScope);
      _out.write(indent + "<!--" + element.toString().trim().replace("--", "- -") + "-->\n");
      return;
    }
    String name = qualifiedName(node.getQName());
    _out.write(indent + "<" + name);
    List<String> attributeNames = new ArrayList<>(node.getAttributes().keySet());
    _format.sortAttributes(node.getQName(), attributeNames);
    boolean perLine = _format.isAttributePerLine() && attributeNames.size() > 1;
    for (String attribute : attributeNames) {
      _out.write(perLine ? "\n" + indent + "    " : " ");
      _out.write(attribute + "=" + _quote + escape(node.getAttributeValue(attribute), true) + _quote);
    }
    // The element's namespace is declared where neither its attributes nor the enclosing elements do.
    Map<String, String> declared = new HashMap<>(inScope);
    for (String attribute : attributeNames) {
      if (attribute.equals("xmlns") || attribute.startsWith("xmlns:")) {
        declared.put(attribute.substring(Math.min(attribute.length(), 6)), node.getAttributeValue(attribute));
      }
    }
    String namespace = node.getQName().getNamespaceURI();
    String prefix = node.getQName().getPrefix();
    if (!namespace.isEmpty() && !namespace.equals(declared.get(prefix))) {
      _out.write(" " + (prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix) + "=" + _quote + escape(namespace, true) + _quote);
      declared.put(prefix, namespace);
    }
    List<PLXMLNode> children = node.getChildren();
    String text = node.getText();
    if (children.isEmpty() && node._trailingComments.isEmpty()) {
      if (text == null) {
        _out.write("/>\n");
      } else if (_format.isNewLinesForValue()) {
        _out.write(">\n" + indent + "  " + content(text) + "\n" + indent + "</" + name + ">\n");
      } else {
        _out.write(">" + content(text) + "</" + name + ">\n");
      }
      return;
    }
    _out.write(">\n");
    if (text != null && !text.trim().isEmpty()) {
      _out.write(indent + "  " + content(text.trim()) + "\n");
    }
    for (int i = 0; i < children.size(); i++) {
      if (root && i > 0 && _format.isNewLinePerTopLevelElement()) {
        _out.write("\n");
      }
      writeNode(children.get(i), indent + "  ", false, declared);
    }
    writeComments(node._trailingComments, indent + "  ");
    _out.write(indent + "</" + name + ">\n");
  }

  private void writeComments(List<String> comments, String indent) throws IOException {
    if (_insideComment) {
      return;
    }
    int width = _format.getCommentLineBreak();
    for (String comment : comments) {
      _out.write(indent + "<!--" + (width > 0 ? wrap(comment, width, indent) : comment) + "-->\n");
    }
  }

  /** Breaks the comment at blanks so that no line passes the width where a blank allows it. */
  private static String wrap(String comment, int width, String indent) {
    StringBuilder wrapped = new StringBuilder();
    int lineLength = indent.length() + 4;
    for (String word : comment.trim().split("\\s+")) {
      if (wrapped.length() > 0) {
        if (lineLength + 1 + word.length() > width) {
          wrapped.append("\n").append(indent).append("    ");
          lineLength = indent.length() + 4;
        } else {
          wrapped.append(' ');
          lineLength++;
        }
      }
      wrapped.append(word);
      lineLength += word.length();
    }
    return " " + wrapped + " ";
  }

  private String content(String text) {
    boolean markup = text.indexOf('<') >= 0 || text.indexOf('&') >= 0;
    if (_format.isUseCDATAForNodeContents() && markup && !text.contains("]]>")) {
      return "<![CDATA[" + text + "]]>";
    }
    return escape(text, false);
  }

  private String escape(String value, boolean attribute) {
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      if (c == '&') {
        escaped.append("&amp;");
      } else if (c == '<') {
        escaped.append("&lt;");
      } else if (c == '>') {
        escaped.append("&gt;");
      } else if (attribute && c == _quote) {
        escaped.append(c == '"' ? "&quot;" : "&apos;");
      } else if (attribute && (c == '\n' || c == '\r' || c == '\t')) {
        escaped.append("&#").append((int) c).append(';');
      } else {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }

  private static String qualifiedName(QName qname) {
    return qname.getPrefix().isEmpty() ? qname.getLocalPart() : qname.getPrefix() + ":" + qname.getLocalPart();
  }
}
