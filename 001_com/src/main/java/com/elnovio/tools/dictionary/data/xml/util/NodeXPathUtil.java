package com.elnovio.tools.dictionary.data.xml.util;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeXPathUtil is a utility class for interacting with a {@link Node} instance.
 */
public class NodeXPathUtil
{

  /**
   * One XPath instance shared by every caller, used only to compile expressions.
   */
  private static XPath xpath = XPathFactory.newInstance().newXPath();

  private NodeXPathUtil()
  {
  }

  /**
   * Gets an {@link XPathExpression} instance using the provided expression path.
   * 
   * @param expression The xpath expression to be compiled.
   * @return an {@link XPathExpression} instance.
   */
  public static XPathExpression getXPathExpression(final String expression)
  {
    try
    {
      // The checked exception is rethrown unchecked, so callers can compile expressions in field
      // initializers without declaring it.
      return xpath.compile(expression);
    }
    catch (Exception e)
    {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  /**
   * Gets an attribute value for the {@link Node} represented by the provided {@link XPathExpression} instance.
   * 
   * @param item The object to search in.
   * @param xpathExpression The {@link XPathExpression} instance of the element to get the attribute value from.
   * @return The attribute value of an element defined by the xPathExpression
   * @throws XPathExpressionException if the precompiled expression was malformed.
   */
  public static String getAttributeValue(final Object item, final XPathExpression xpathExpression)
      throws XPathExpressionException
  {
    // Yields the first matching node in document order, or null; an expression that does not
    // select nodes throws XPathExpressionException.
    Node result = (Node) xpathExpression.evaluate(item, XPathConstants.NODE);
    if (result != null)
    {
      // getNodeValue is null for element nodes, so the expression must select the attribute
      // itself, e.g. "@name".
      return result.getNodeValue();
    }
    return null;
  }

  /**
   * Gets the text data for the {@link Node} represented by the provided {@link XPathExpression} instance.
   * 
   * @param item The object to search in.
   * @param xpathExpression The {@link XPathExpression} instance of the element to get the text from.
   * @return The text content of the element defined by the xPathExpression, or null if there is none.
   * @throws XPathExpressionException if the precompiled expression was malformed.
   */
  public static String getTextContent(final Object item, final XPathExpression xpathExpression)
      throws XPathExpressionException
  {
    Node result = (Node) xpathExpression.evaluate(item, XPathConstants.NODE);
    if (result != null)
    {
      // Concatenates the text of all descendants, not only direct text children.
      return result.getTextContent();
    }
    return null;
  }

  /**
   * Gets the text data for all of the {@link Node} instances represented by the provided {@link XPathExpression}
   * instance.
   * 
   * @param item The object to search in.
   * @param xpathExpression The {@link XPathExpression} instance of the elements to get the text from.
   * @param sort If set to true, the results will be sorted in ascending order.
   * @return All of the text contents for all elements defined by the xPathExpression
   * @throws XPathExpressionException if the precompiled expression was malformed.
   */
  public static List<String> getTextContents(final Object item, final XPathExpression xpathExpression, final boolean sort)
      throws XPathExpressionException
  {
    List<String> contents = new ArrayList<String>();
    NodeList result = (NodeList) xpathExpression.evaluate(item, XPathConstants.NODESET);
    // No matches gives an empty list, never null.
    for (int i = 0; i < result.getLength(); i++)
    {
      contents.add(result.item(i).getTextContent());
    }

    if (sort)
    {
      // Natural String order, which is case-sensitive.
      Collections.sort(contents);
    }

    return contents;
  }

  /**
   * Gets all of the attribute values for all of the {@link Node} instances represented by the provided
   * {@link XPathExpression} instance.
   * 
   * @param item The object to search in.
   * @param xpathExpression The {@link XPathExpression} instance of the elements to get the attribute values from.
   * @param sort If set to true, the results will be sorted in ascending order.
   * @return All of the attribute values for all elements defined by the xPathExpression
   * @throws XPathExpressionException if the precompiled expression was malformed.
   */
  public static List<String> getAttributeValues(final Object item, final XPathExpression xpathExpression, final boolean sort)
      throws XPathExpressionException
  {
    List<String> contents = new ArrayList<String>();
    NodeList result = (NodeList) xpathExpression.evaluate(item, XPathConstants.NODESET);
    for (int i = 0; i < result.getLength(); i++)
    {
      // Element nodes contribute null here, and sorting a list that holds null throws
      // NullPointerException.
      contents.add(result.item(i).getNodeValue());
    }

    if (sort)
    {
      Collections.sort(contents);
    }

    return contents;
  }

  /**
   * Returns a {@link List} of {@link Node} instances represented by the provided {@link XPathExpression} instance.
   * 
   * @param item The {@link Node} to search in
   * @param xpathExpression The {@link XPathExpression} instance to search with.
   * @param sort If set to true, the results will be sorted by their "name" attribute in ascending order.
   * @return A {@link List} of {@link Node} instances.
   * @throws XPathExpressionException if the precompiled expression was malformed.
   */
  public static List<Node> getNodeLists(final Object item, final XPathExpression xpathExpression, final boolean sort)
      throws XPathExpressionException
  {
    NodeList result = (NodeList) xpathExpression.evaluate(item, XPathConstants.NODESET);
    List<Node> nodes = new ArrayList<Node>();

    for (int i = 0; i < result.getLength(); i++)
    {
      Node node = result.item(i);
      nodes.add(node);
    }

    if (sort)
    {
      // Every node must be an element with a "name" attribute, otherwise the comparator throws
      // NullPointerException.
      Collections.sort(nodes, new DefaultNodeNameComparator());
    }

    return nodes;
  }

  static class DefaultNodeNameComparator implements Comparator<Node>
  {
    @Override
    public int compare(final Node o1, final Node o2)
    {
      // Case-sensitive String order of the "name" values; nodes with equal names keep their
      // relative order, since the sort is stable.
      return o1.getAttributes().getNamedItem("name").getNodeValue()
          .compareTo(o2.getAttributes().getNamedItem("name").getNodeValue());
    }

  }
}
