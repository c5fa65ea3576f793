package com.elnovio.tools.dictionary.data.xml.reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AbstractEntityModelXmlParser is responsible for managing the construction of the internal entity model xml DOM
 * document.<br>
 * The general practice method will be to use the {@link #_currentNode} as the parent element.<br>
 * The standard flow should look something like:
 * <ol>
 * <li>Call {@link #createElement(XMLStreamReader, String)} when the opening tag of an element is hit.</li>
 * <li>Call {@link #appendNewElement(XMLStreamReader, String)} to append any new elements added beneath the current
 * element.</li>
 * <li>Call {@link #setElementText(XMLStreamReader)} to store the text for the current element.</li>
 * <li>Call {@link #completeCurrentNode()} to indicate that parsing of the current element has completed.</li>
 * </ol>
 */
public abstract class AbstractEntityModelXmlParser implements XmlElementParser
{

  /**
   * {@link Document} representing the _internal_ gosu entity model xml format.
   */
  protected Document _document;

  /**
   * {@link Node} that is currently being built.
   */
  protected Node _currentNode;

  /**
   * Creates a new instance of {@link Document} to be used for storing the internal entity model xml format, after which
   * {@link #_currentNode} is reset to null.
   * 
   * @throws ParserConfigurationException if a DocumentBuilder cannot be created which satisfies the configuration
   *           requested.
   */
  protected void createNewDocument() throws ParserConfigurationException
  {
    // A fresh document per call; anything built earlier stays in the old document and cannot be
    // appended to this one.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder loader = factory.newDocumentBuilder();
    _document = loader.newDocument();
    // Cleared so the next appendNewElement makes its element the document root instead of
    // attaching it to a node of the previous document.
    _currentNode = null;
  }

  /**
   * Creates the {@link Node} to be used as the {@link #_currentNode}.
   * 
   * @param reader The {@link XMLStreamReader} that contains information about the current state of the parse.
   * @param elementLocalName The local name of the node.
   */
  protected void createElement(XMLStreamReader reader, final String elementLocalName)
  {
    // The element is not attached to any parent, so calling completeCurrentNode while it is
    // current throws IllegalStateException.
    _currentNode = createNewElement(reader, elementLocalName);
  }

  /**
   * Creates a new {@link Node}, appends it to the {@link #_currentNode} (or to the {@link #_document} if there is no
   * current node), and assigns it to the {@link #_currentNode}.
   * 
   * @param reader The {@link XMLStreamReader} that contains information about the current state of the parse.
   * @param elementLocalName The local name of the node.
   */
  protected void appendNewElement(final XMLStreamReader reader, final String elementLocalName)
  {
    final Element element = createNewElement(reader, elementLocalName);

    // With no current node the element becomes the document element; DOM allows only one, so a
    // second top-level append throws a DOMException.
    if (_currentNode != null)
    {
      _currentNode.appendChild(element);
    }
    else
    {
      _document.appendChild(element);
    }

    _currentNode = element;
  }

  private Element createNewElement(final XMLStreamReader reader, final String elementLocalName)
  {
    final Element element = _document.createElement(elementLocalName);

    // Attributes are copied by local name only, so namespace prefixes are dropped and a later
    // attribute with the same local name overwrites an earlier one.
    for (int i = 0; i < reader.getAttributeCount(); i++)
    {
      String attributeName = reader.getAttributeLocalName(i);
      String attributeValue = reader.getAttributeValue(i);
      element.setAttribute(attributeName, attributeValue);
    }
    return element;
  }

  /**
   * Sets the currently active {@link org.w3c.dom.Element}'s text content.
   * 
   * @param reader The {@link XMLStreamReader} that contains information about the current state of the parse.
   */
  protected void setElementText(final XMLStreamReader reader)
  {
    // Whitespace-only text such as indentation is skipped, so it never needs a current node.
    if (!reader.isWhiteSpace())
    {
      if (_currentNode == null)
      {
        throw new IllegalStateException("current node is null");
      }

      // Replaces all existing content, including child elements appended earlier; if the text
      // arrives in several events, only the last one is kept.
      _currentNode.setTextContent(reader.getText());
    }
  }

  /**
   * Used to indicate that the {@link Element} was completed, making the parent of the {@link #_currentNode} the new
   * current node.
   */
  protected void completeCurrentNode()
  {
    if (_currentNode != null)
    {
      // Completing the root element makes the Document itself current; completing again then
      // throws, because the Document has no parent.
      Node parentNode = _currentNode.getParentNode();
      if (parentNode == null)
      {
        throw new IllegalStateException("current node's parent node is null");
      }
      _currentNode = parentNode;
    }
    else
    {
      throw new IllegalStateException("current node is null");
    }
  }
}
