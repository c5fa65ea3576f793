/*
 * Base for product model upgrade steps: it holds the product model directory and one XML parser,
 * and offers helpers that read or write the text or an attribute of a named child field element of
 * a node. Subclasses implement execute, parse files with _parser, change the node tree through
 * these helpers and save it with writeNodeToFile. Problems are reported to standard output with an
 * ERROR or INFO prefix rather than thrown.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class AbstractProductModelUpgradeStep {

  protected static final String PRODUCT_MODEL_RELATIVE_PATH = "config/resources/productmodel/";

  protected static final String COVERAGEPATTERNGROUPS_DIR = "coveragepatterngroups";

  protected static final String COVERAGEPATTERNS_DIR = "coveragepatterns";

  protected static final String POLICYLINEPATTERNS_DIR = "policylinepatterns";

  protected static final String PRODUCTPATTERN_DIR = "products";

  /**
   * One parser per step instance, built on the basic node factory; subclasses parse their files
   * through it.
   */
  protected PLXMLParser<PLXMLNode> _parser = new PLXMLParser<PLXMLNode>(BasicXMLNodeFactory.INSTANCE);

  protected static final String COVERAGE_PATTERN_GROUP_ELT_NAME = "CoveragePatternGroup";

  protected static final String COVERAGE_PATTERN_ELT_NAME = "CoveragePattern";

  protected File _productModelDir;

  protected AbstractProductModelUpgradeStep(File productModelDir) {
    _productModelDir = productModelDir;
  }

  /** Runs the step on the files below the product model directory. */
  public abstract void execute() throws Exception;

  /**
   * An IOException is reported through error and swallowed, so the calling step carries on with
   * its next file.
   */
  protected void writeNodeToFile(PLXMLNode rootNode, File file) {
    try {
      rootNode.writeTo(file);
    } catch (IOException e) {
      error(e.getMessage());
    }
  }

  protected String getPublicId(PLXMLNode node) {
    return node.getAttributeValue("public-id");
  }

  /**
   * Reads public-id from the named child field element, not from node itself as getPublicId does;
   * returns null when that field is absent.
   */
  protected String getPublicID(PLXMLNode node, String fieldName) {
    return getFieldAttribute(node, fieldName, "public-id");
  }

  protected void setPublicID(PLXMLNode node, String fieldName, String value) {
    setFieldAttribute(node, fieldName, "public-id", value);
  }

  /**
   * When the field is missing it is appended as the last child, so setting a value never fails for
   * lack of the element.
   */
  protected void setFieldValue(PLXMLNode node, String fieldName, String value) {
    PLXMLNode fieldNode = getFieldNode(node, fieldName);
    if (fieldNode == null) {
      fieldNode = new PLXMLNode(fieldName);
      node.getChildren().add(fieldNode);
    }

    fieldNode.setText(value);
  }

  protected String getFieldValue(PLXMLNode node, String fieldName) {
    PLXMLNode fieldNode = getFieldNode(node, fieldName);
    if (fieldNode == null) {
      return null;
    }
    return fieldNode.getText();
  }

  protected String getFieldAttribute(PLXMLNode node, String fieldName, String attributeName) {
    PLXMLNode fieldNode = getFieldNode(node, fieldName);
    if (fieldNode == null) {
      return null;
    }

    return fieldNode.getAttributeValue(attributeName);

  }

  protected void setFieldAttribute(PLXMLNode node, String fieldName, String attributeName, String value) {
    PLXMLNode fieldNode = getFieldNode(node, fieldName);
    if (fieldNode == null) {
      fieldNode = new PLXMLNode(fieldName);
      node.getChildren().add(fieldNode);
    }

    fieldNode.setAttributeValue(attributeName, value);
  }

  /**
   * Linear scan returning the first child whose element name matches exactly; later children of
   * the same name are never reached, and null means no match.
   */
  protected PLXMLNode getFieldNode(PLXMLNode node, String fieldName) {

    for (PLXMLNode child : (List<PLXMLNode>) node.getChildren()) {
      if (child.getElementName().equals(fieldName)) {
        return child;
      }
    }
    return null;
  }

  protected void error(String message) {
    System.out.println("ERROR - " + message);
  }

  protected void info(String message) {
    System.out.println("INFO - " + message);
  }

}
