package com.elnovio.tools.config;

import gw.pl.util.GWDOMDocumentFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilities used when upgrading an application.  Contains a bunch of helper functions for dealing with XML elements.
 *
 */
public class XMLUpgradeParser {

  public static final String SCHEMA_ATTRIBUTE = "xsi:noNamespaceSchemaLocation";
  public static final String SCHEMA_NAMESPACE_ATTRIBUTE = "xmlns:xsi";
  public static final String SCHEMA_NAMESPACE_ATTRIBUTE_VALUE = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String SCHEMA_XMLNS_ATTRIBUTE = "xmlns";

  /**
   * Utility class: no constructor
   */
  private XMLUpgradeParser() {
  }

  /**
   * Parses an XML File into a Document 
   *
   * @param file the file to parse
   * @return the resulting Document; a RuntimeException is thrown if something goes wrong
   */
  public static Document parse(File file, boolean parseComments) {
    // Declared outside the try so finally can close it. Close failures are ignored, and any parse
    // or IO error is rethrown naming the file.
    FileInputStream input = null;
    try {
      //Create an input stream and a builder
      input = new FileInputStream(file);
      DocumentBuilder db = GWDOMDocumentFactory.getDocumentBuilder();

      Document doc = db.parse(new InputSource(input));
      if (parseComments)
        parseComments(db, doc, doc);
      return doc;
    } catch (Exception e) {
      throw new RuntimeException("On file " + file.getPath(), e);
    } //Finally, we close the input stream
    finally {
      try {
        if (input != null)
          input.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Always closes the reader, on success too. filePath only labels the error message.
   */
  public static Document parse(Reader input, String filePath, boolean parseComments) {
    try {
      DocumentBuilder db = GWDOMDocumentFactory.getDocumentBuilder();
      Document doc = db.parse(new InputSource(input));
      if (parseComments)
        parseComments(db, doc, doc);
      return doc;
    } catch (Exception e) {
      throw new RuntimeException("On file " + filePath, e);
    } //Finally, we close the reader
    finally {
      try {
        input.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Comments are not parsed as XML, so elements that were commented out cannot be seen after
   * parsing a file.  Each comment is reparsed to see if it has valid embedded elements, and if so
   * it is replaced by those elements wrapped in a marker element.  This is a bit of a hack, but it works well.
   */
  private static void parseComments(DocumentBuilder db, Document doc, Node parent) throws SAXException, IOException {
    // Replacing a comment swaps one node for one node, so index i stays valid in the live list.
    // The imported element is not revisited, because i moves past it.
    NodeList childNodes = parent.getChildNodes();

    for (int i = 0; i != childNodes.getLength(); i++) {
      Node node = childNodes.item(i);

      //If we have a comment then we need to reparse it.
      if (node instanceof Comment) {
        Comment commentNode = (Comment) node;

        handleComment(db, doc, commentNode);
      } else if (node instanceof Element) {
        // Recurse to find further comments
        parseComments(db, doc, node);
      }
    }
  }

  /**
   * Parses a comment to see if it can be further reduced into a series of XML Elements.
   */
  private static void handleComment(DocumentBuilder db, Document doc, Comment commentNode) throws SAXException, IOException {
    // The comment text excludes the comment delimiters.
    String comment = commentNode.getTextContent();

    // Wrapping in one root lets a comment with several sibling elements parse. For example
    // "<a/><b/>" becomes one root holding a and b. Any parse failure leaves the comment as it was.
    try {
      //Create a new document with a new root element then parse it!
      Document innerDoc = db.parse(new InputSource(new StringReader(
          "<?xml version=\"1.0\"?><" +
              "ThisCommentHasEmbeddedElementsThatWhereParsed>" +
              comment + "</" +
              "ThisCommentHasEmbeddedElementsThatWhereParsed" +
              ">")));

      //Find the root node
      Node rootNode = innerDoc.getDocumentElement();

      //If it has elements, we can swap it into the original document
      if (hasElements(rootNode)) {
        // Nodes from innerDoc belong to another document, so they are deep-imported before the
        // comment is replaced.
        Node newNode = doc.importNode(rootNode, true);
        commentNode.getParentNode().replaceChild(newNode, commentNode);
      }
    }
    catch (Throwable e) {
      //If anything goes wrong, we must not have had valid elements
    }
  }

  /**
   * Returns true if any child node is an Element.
   */
  private static boolean hasElements(Node node) {
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i != childNodes.getLength(); i++) {
      if (childNodes.item(i) instanceof Element) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ensures that the document has the correct schema location attribute give the location.
   *
   * @param doc            the document
   * @param schemaLocation the schema location
   */
  public static boolean ensureSchemaValues(Document doc, String schemaLocation) {
    Element node = doc.getDocumentElement();
    // |= evaluates both calls, so both attributes are set even when the first one changed.
    boolean changes = ensureAttributeValue(node, SCHEMA_NAMESPACE_ATTRIBUTE, SCHEMA_NAMESPACE_ATTRIBUTE_VALUE);
    changes |= ensureAttributeValue(node, SCHEMA_ATTRIBUTE, schemaLocation);
    return changes;
  }

  public static boolean ensureSchemaValuesLocalizationConfig(Document doc, String schemaLocation) {
    Element node = doc.getDocumentElement();
    return ensureAttributeValue(node, SCHEMA_XMLNS_ATTRIBUTE, schemaLocation);
  }

  /**
   * Ensures an attribute has a certain value.
   *
   * @param node          the node to change
   * @param attributeName the name of the attribute
   * @param newValue      the value of the attribute to set, null to remove the attribute
   */
  public static boolean ensureAttributeValue(Element node, String attributeName, String newValue) {
    // A null value removes the attribute. A value equal to the current one leaves the node
    // untouched and returns false.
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


  /**
   * Ensures an attribute of an element with a given name in a document from one value to another.
   *
   * @param doc         the document to convert
   * @param elementTag  the tag of the elements to change
   * @param attribName  name of the attribute to set
   * @param newValue    value of the attribute to set
   */
  public static boolean ensureAttributeValue(Document doc, String elementTag, String attribName, String newValue) {
    //The list of nodes
    boolean changes = false;
    // Matches every element with this tag in document order, the root included.
    NodeList list = doc.getElementsByTagName(elementTag);
    if (list != null) {
      //Walk through the nodes
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);
        changes |= ensureAttributeValue(node, attribName, newValue);
      }
    }
    return changes;
  }


  /**
   * Moves children nodes of <code>srcNode</code> to the <code>newRoot</code> node.
   *
   * @param srcNode   the node to move children from
   * @param newRoot      the new root (destination) to move nodes to
   * @param tag       only move nodes with the tag, can be null
   * @return true if tag exists and if it is successfully moved.
   */
  public static boolean move(Element srcNode, Element newRoot, String tag) {
    // -1, -1 means the search does not start inside a comment-derived element.
    return recursiveMove(srcNode, newRoot, tag, -1, -1);
  }

  /**
   * Moves all children nodes of <code>srcNode</code> to the <code>newRoot</code> node.
   *
   * @param srcNode       the node to move children from
   * @param newRoot       the new root (destination) to move nodes to
   */
  public static boolean move(Element srcNode, Element newRoot) {
    // Each moveNode removes the child from the live list, so index 0 is always the next child. The
    // loop ends when srcNode has no children.
    NodeList childNodes = srcNode.getChildNodes();

    boolean changes = false;
    for (int i = 0; i < childNodes.getLength(); /* handled in block */) {
      Node node = childNodes.item(i);

      moveNode(newRoot, node);
      changes = true;
      //node has been removed from child node list, so no need to increment i
    }
    return changes;
  }

  /**
   * Moves children nodes of <code>srcNode</code> to the <code>newRoot</code> node, also looking
   * inside elements that were parsed out of comments.
   *
   * @param srcNode             the node to move children from
   * @param newRoot             the new root (destination) to move nodes to
   * @param tag                 only move nodes with the tag, can be null
   * @param inCommentPos        index of the comment node preceding the parsed comment element, -1 if none
   * @param inCommentI          index of the parsed comment element in its parent, -1 if not in a comment
   * @return true if tag exists and if it is successfully moved.
   */
  private static boolean recursiveMove(Element srcNode, Element newRoot, String tag, int inCommentPos, int inCommentI) {
    // pos holds the index of the latest comment followed only by text. The next matched element
    // moves together with it, so the element keeps its leading comment.
    NodeList childNodes = srcNode.getChildNodes();

    int pos = -1;
    boolean changes = false;
    boolean firstMove = true;
    // i advances only past nodes that stay. Moving a node shifts later nodes down in the live
    // list.
    for (int i = 0; i < childNodes.getLength(); /* handled in block */) {
      Node node = childNodes.item(i);
      switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
          //Do a recursive search within comments
          if (inCommentI == -1 && node.getNodeName().equals("ThisCommentHasEmbeddedElementsThatWhereParsed")) {
            //Recurse into the element parsed out of a comment
            boolean foundRec = recursiveMove((Element) node, newRoot, tag, pos, i);
            if (foundRec) {
              changes = true;
              pos = -1;
            }
            else {
              i++;
              //keep the position of a preceding comment
              break;
            }
          } else if (tag == null || node.getNodeName().equals(tag)) {
            changes = true;
            // On the first match inside a comment-derived element, the marker element and any
            // comment just before it are first moved out of the marker's parent.
            if (firstMove && inCommentI >= 0) {
              int count = 1;
              if (inCommentPos != -1)
                count += (inCommentI - inCommentPos);

              moveCount(newRoot, srcNode.getParentNode().getChildNodes(), (inCommentPos == -1 ? inCommentI : inCommentPos), count);

              //since we're in a comment, we're going to generate a new ThisCommentHasEmbeddedElementsThatWhereParsed node to put
              // all of the rest of the moved stuff into it.
              newRoot = newRoot.getOwnerDocument().createElement("ThisCommentHasEmbeddedElementsThatWhereParsed");
              firstMove = false;
            }
            int count = 1;
            if (pos != -1)
              count += (i - pos);

            // With comment at 2, text at 3 and element at 4: count is 1 + (4 - 2) = 3, starting at
            // 2, which moves all three nodes.
            i = pos == -1 ? i : pos;
            moveCount(newRoot, childNodes, i, count);

            //Skip all the whitespace
            for (; i < childNodes.getLength(); ) {
              node = childNodes.item(i);
              if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() == 0)
                moveNode(newRoot, node);
              else
                break;
            }
          } else i++;

          pos = -1;
          break;

        // A comment records its position. Text keeps that position, while an unmatched element or
        // any other node type clears it.
        case Node.COMMENT_NODE:
          pos = i;
          i++;
          break;

        case Node.TEXT_NODE:
          i++;
          break;

        default:
          pos = -1;
          i++;
      }
    }
    return changes;
  }

  /**
   * Each move removes the node at index i, so the count nodes starting at i move in order while i
   * stays fixed.
   */
  private static void moveCount(Element newRoot, NodeList childNodes, int i, int count) {
    while(count > 0) {
      moveNode(newRoot, childNodes.item(i));
      count--;
    }
  }

  /**
   * The clone is adopted so newRoot may belong to a different document. The original is removed
   * only after the copy is appended.
   */
  private static void moveNode(Element newRoot, Node node) {
    //Clone the node
    Node newNode = node.cloneNode(true);
    //Adopt the node into the destination document
    newRoot.getOwnerDocument().adoptNode(newNode);
    //Append the node
    newRoot.appendChild(newNode);

    //Finally, remove the old node
    node.getParentNode().removeChild(node);
  }

  /**
   * Converts the value of an attribute of an element with a given name in a document from one value to another.
   *
   * @param doc         the document to convert
   * @param elementTag  the tag of the elements to change
   * @param attribName  name of the attribute to set
   * @param transMap    List of values to replace and their respective new values
   * @return true if any changes were made, false otherwise.
   */
  public static boolean replaceAttributeValueIgnoreCase(Document doc, String elementTag, String attribName, Map<String, String> transMap) {
    //The list of nodes
    boolean changes = false;
    NodeList list = doc.getElementsByTagName(elementTag);

    if (list != null) {
      //Walk through the nodes
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);

        //Find the value of the attribute (ignoring case) and find the replacement value
        String value = node.getAttribute(attribName);
        // Lookup uses the lowercased value, so transMap keys must be lowercase, and the
        // replacement is written as given. "TRUE" with {"true" -> "yes"} becomes "yes".
        String tst = value.toLowerCase();
        String replc = transMap.get(tst);
        if (replc != null && !replc.equals(value)) {
          //We have a replacement value that differs from the current one,
          //so put the new value into the attribute.
          node.setAttribute(attribName, replc);
          changes = true;
        }
      }
    }
    return changes;
  }

  /**
   * Converts the name of an attribute of an element with a given name in a document from one name to another and
   * value.
   *
   * @param doc          the document to convert
   * @param elementTag   the tag of the elements to change
   * @param oldAttribName   name of the attribute to replace
   * @param newAttribName   name of the attribute to set
   * @param transMap     Value map to convert the attribute with.  
   * @return true if any changes were made, false otherwise.
   */
  public static boolean replaceAttributeValue(Document doc, String elementTag, String oldAttribName, String newAttribName, Map<String, String> transMap) {
    //The list of nodes
    boolean changes = false;
    NodeList list = doc.getElementsByTagName(elementTag);
    if (list != null) {
      //Walk through the nodes
      for (int i = 0; i != list.getLength(); i++) {
        Element node = (Element) list.item(i);

        //Find the value of the attribute
        String value = node.getAttribute(oldAttribName);
        // Only elements that carry the old attribute change. The value is looked up exactly,
        // without case folding.
        if (node.hasAttribute(oldAttribName)) {
          //Put the translated value into the new attribute.
          node.setAttribute(newAttribName, transMap.containsKey(value) ? transMap.get(value) : value);
          //Remove old attribute
          node.removeAttribute(oldAttribName);
          changes = true;
        }
      }
    }
    return changes;
  }
}
