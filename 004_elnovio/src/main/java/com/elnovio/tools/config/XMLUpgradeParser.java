/*
 * Parses XML config files and edits the resulting DOM during upgrades. Both parse methods turn off
 * external entities and external DTD loading. They can also replace comments whose text is itself
 * XML with wrapper elements named ThisCommentHasEmbeddedElementsThatWhereParsed, so commented-out
 * elements can be handled like real ones. The move methods carry elements, with their leading
 * comments and trailing whitespace, from one element to another and descend into those wrappers.
 * The other static helpers set, remove or translate attribute values and return whether anything
 * changed.
 */
package com.elnovio.tools.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUpgradeParser {

  public static final String SCHEMA_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";

  public static final String SCHEMA_NAMESPACE_ATTRIBUTE = "xmlns:xsi";
  public static final String SCHEMA_NAMESPACE_ATTRIBUTE_VALUE = "http://www.w3.org/2001/XMLSchema-instance";

  private XMLUpgradeParser() {
    // NOP
  }

  public static Document parse(File file, boolean parseComments) {
    Document doc;
    FileInputStream input = null;
    try {
      input = new FileInputStream(file);
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(new InputSource(input));

      if (parseComments) {
        parseComments(db, doc, doc);
      }
    } catch (Exception e) {
      // Any failure, including a missing file or malformed XML, becomes a RuntimeException whose
      // message names the file.
      throw new RuntimeException("On file " + file.getPath(), e);
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (Exception ignore) {
        }
      }
    }

    return doc;
  }

  /**
   * Closes the given reader whether parsing succeeds or not, so the caller hands over ownership of
   * it; filePath only appears in the error message.
   */
  public static Document parse(Reader input, String filePath, boolean parseComments) {
    Document doc;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      doc = db.parse(new InputSource(input));

      if (parseComments) {
        parseComments(db, doc, doc);
      }
    } catch (Exception e) {
      throw new RuntimeException("On file " + filePath, e);
    } finally {
      try {
        input.close();
      } catch (IOException ignore) {
      }
    }

    return doc;
  }

  private static void parseComments(DocumentBuilder db, Document doc, Node parent)
      throws SAXException, IOException {
    NodeList childNodes = parent.getChildNodes();
    // replaceChild in handleComment swaps one node for one, so the list length and index stay
    // valid while walking; a replaced comment is not walked again.
    for (int i = 0; i != childNodes.getLength(); i++) {
      Node node = childNodes.item(i);
      if (node instanceof Comment) {
        handleComment(db, doc, (Comment) node);
      } else if (node instanceof Element) {
        parseComments(db, doc, node);
      }
    }
  }

  private static void handleComment(DocumentBuilder db, Document doc, Comment commentNode)
      throws SAXException, IOException {
    String comment = commentNode.getTextContent();

    try {
      // The comment text is wrapped in one root element so several sibling elements still parse as
      // a single document. For example, a comment holding <a/><b/> becomes a wrapper with children
      // a and b, while a comment holding only words parses but has no element children and is left
      // unchanged.
      Document innerDoc = db.parse(
          new InputSource(
              new StringReader("<?xml version=\"1.0\"?>"
                  + "<ThisCommentHasEmbeddedElementsThatWhereParsed>"
                  + comment
                  + "</" + "ThisCommentHasEmbeddedElementsThatWhereParsed" + ">")));
      Node rootNode = innerDoc.getDocumentElement();
      if (hasElements(rootNode)) {

        Node newNode = doc.importNode(rootNode, true);
        commentNode.getParentNode().replaceChild(newNode, commentNode);
      }
    } catch (Throwable ignore) {
      // comment text is not XML, so it stays a plain comment
    }
  }

  private static boolean hasElements(Node node) {
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i != childNodes.getLength(); i++) {
      if (childNodes.item(i) instanceof Element) {
        return true;
      }
    }
    return false;
  }

  public static boolean ensureSchemaValues(Document doc, String schemaLocation) {

    Element node = doc.getDocumentElement();
    boolean changes = ensureAttributeValue(node, SCHEMA_NAMESPACE_ATTRIBUTE, SCHEMA_NAMESPACE_ATTRIBUTE_VALUE);
    // The call sits before || changes so the second attribute is always checked, even when the
    // first one changed.
    changes = ensureAttributeValue(node, SCHEMA_ATTRIBUTE, schemaLocation) || changes;
    return changes;
  }

  public static boolean ensureAttributeValue(Element node, String attributeName, String newValue) {
    // A null value means the attribute should be absent, so it is removed if it is present.
    if (newValue != null) {
      if (!newValue.equals(node.getAttribute(attributeName))) {
        node.setAttribute(attributeName, newValue);
        return true;
      }
    } else if (node.hasAttribute(attributeName)) {
      node.removeAttribute(attributeName);
      return true;
    }
    return false;
  }

  public static boolean ensureAttributeValue(Document doc, String elementTag, String attribName, String newValue) {
    boolean changes = false;
    NodeList list = doc.getElementsByTagName(elementTag);
    if (list != null) {
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);

        changes = ensureAttributeValue(node, attribName, newValue) || changes;
      }
    }
    return changes;
  }

  public static boolean move(Element srcNode, Element newRoot, String tag) {
    return recursiveMove(srcNode, newRoot, tag, -1, -1);
  }

  /**
   * Moves every child node of any type and returns true whenever srcNode had at least one child.
   */
  public static boolean move(Element srcNode, Element newRoot) {

    NodeList childNodes = srcNode.getChildNodes();
    boolean changes = false;
    int i = 0;
    // moveNode removes the node from srcNode, so index i always holds the next child
    while (i < childNodes.getLength()) {
      Node node = childNodes.item(i);
      moveNode(newRoot, node);
      changes = true;
    }
    return changes;
  }

  /**
   * At the top level inCommentPos and inCommentI are -1. Inside a wrapper they hold the index of
   * the comment before the wrapper and the index of the wrapper itself in its parent's children.
   * pos remembers the last comment seen so that comment moves with the next matching element.
   */
  private static boolean recursiveMove(Element srcNode, Element newRoot, String tag, int inCommentPos, int inCommentI) {
    NodeList childNodes = srcNode.getChildNodes();

    int pos = -1;
    boolean changes = false;
    boolean firstMove = true;
    int i = 0;
    // i only advances past nodes that stay; moved nodes shrink childNodes instead
    while (i < childNodes.getLength()) {
      Node node = childNodes.item(i);

      switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
          // Wrappers are entered only from the top level, never from inside another wrapper.
          if (inCommentI == -1 && node.getNodeName().equals("ThisCommentHasEmbeddedElementsThatWhereParsed")) {
            if (recursiveMove((Element) node, newRoot, tag, pos, i)) {
              changes = true;
              pos = -1;
              // A true result means the wrapper has already been taken out of this list, so i now
              // points at the following node.
              continue;
            }
            i++;
            continue;
          }
          if (tag == null || node.getNodeName().equals(tag)) {
            // On the first match inside a wrapper, the comment before the wrapper, any nodes
            // between them, and the wrapper itself move as one block. Later matches from this
            // wrapper go into a fresh wrapper element created from newRoot's document.
            if (firstMove && inCommentI >= 0) {
              int count = inCommentPos != -1 ? (inCommentI - inCommentPos) + 1 : 1;
              moveCount(newRoot, srcNode.getParentNode().getChildNodes(), inCommentPos == -1 ? inCommentI : inCommentPos, count);
              newRoot = newRoot.getOwnerDocument().createElement("ThisCommentHasEmbeddedElementsThatWhereParsed");
              firstMove = false;
            }

            changes = true;
            // For example, children [comment, whitespace, element] give pos 0 and i 2, so count is
            // 3 and all three move starting at index 0; without a preceding comment only the
            // element moves.
            int count = pos != -1 ? (i - pos) + 1 : 1;

            i = pos == -1 ? i : pos;
            moveCount(newRoot, childNodes, i, count);

            // Whitespace-only text nodes right after the moved element go with it, until a node
            // with other content stops the loop.
            while (i < childNodes.getLength()) {
              node = childNodes.item(i);
              if (node.getNodeType() != Node.TEXT_NODE || node.getNodeValue().trim().length() != 0) {
                break;
              }
              moveNode(newRoot, node);
            }

          } else {
            i++;
          }
          pos = -1;
          break;
        case Node.TEXT_NODE:
          // Text nodes leave pos unchanged, so a comment still pairs with an element separated
          // from it only by whitespace.
          i++;
          break;
        case Node.COMMENT_NODE:
          pos = i;
          i++;
          break;
        default:
          // Any other node type breaks the link between a comment and the next element.
          pos = -1;
          i++;
          break;
      }
    }
    return changes;
  }

  private static void moveCount(Element newRoot, NodeList childNodes, int i, int count) {
    while (count > 0) {
      moveNode(newRoot, childNodes.item(i));
      count--;
    }
  }

  private static void moveNode(Element newRoot, Node node) {
    // Cloning and adopting lets the node go into newRoot even when newRoot belongs to another
    // document; the original is then removed from its parent.
    Node newNode = node.cloneNode(true);
    newRoot.getOwnerDocument().adoptNode(newNode);
    newRoot.appendChild(newNode);
    node.getParentNode().removeChild(node);
  }

  public static boolean replaceAttributeValueIgnoreCase(Document doc, String elementTag, String attribName, Map<String, String> transMap) {
    boolean changes = false;
    NodeList list = doc.getElementsByTagName(elementTag);
    if (list != null) {
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);
        String value = node.getAttribute(attribName);
        // The lookup uses the lowercased value, so transMap keys must be lowercase. For example, a
        // value "True" with the entry "true" to "true" is rewritten, while a replacement equal to
        // the current value is not counted as a change.
        String tst = value.toLowerCase();
        String replc = transMap.get(tst);
        if (replc != null && !replc.equals(value)) {
          node.setAttribute(attribName, replc);
          changes = true;
        }
      }
    }
    return changes;
  }

  public static boolean replaceAttributeValue(Document doc, String elementTag, String oldAttribName, String newAttribName, Map<String, String> transMap) {
    boolean changes = false;
    NodeList list = doc.getElementsByTagName(elementTag);
    if (list != null) {
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);
        String value = node.getAttribute(oldAttribName);
        if (node.hasAttribute(oldAttribName)) {
          // The value is translated only when the map holds a non-null entry for it; otherwise the
          // old value is copied unchanged under the new name.
          node.setAttribute(newAttribName, transMap.containsKey(value) && transMap.get(value) != null ? transMap.get(value) : value);
          node.removeAttribute(oldAttribName);
          changes = true;
        }
      }
    }
    return changes;
  }
}
