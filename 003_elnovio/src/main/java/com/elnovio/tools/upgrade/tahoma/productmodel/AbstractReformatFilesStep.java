/*
 * Adds to the product model step base a walker that parses each plain .xml file of one directory
 * and passes file and root node to an XMLNodeBlock callback. It also offers helpers to turn field
 * elements into attributes, sort nodes by element name, copy files and delete directories, and it
 * writes files in the diff-friendly format.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.pl.util.FileUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Block base class that helps in walking through the files in a specific directory and
 * applies a process to each node/file
 */
public abstract class AbstractReformatFilesStep extends AbstractProductModelUpgradeStep {


  public AbstractReformatFilesStep(File productModelDir) {
    super(productModelDir);
  }

  /**
   * Files ending in -lookups.xml are skipped, and subdirectories are not descended into.
   */
  protected void eachFileInDir(File dir, XMLNodeBlock block) {
    for (File f : dir.listFiles()) {
      if (f.getName().endsWith(".xml") &&
          !f.getName().endsWith("-lookups.xml")) {
        block.processNode(f, _parser.parseFile(f));
      }


    }
  }

  /**
   * Each child whose name does not end in Script becomes an attribute on node and is removed
   * through the iterator, which allows removal during the loop. Example: <Priority>3</Priority>
   * gives priority="3"; a field carrying public-id gives that id instead of its text.
   */
  protected void convertFieldsToAttributes(PLXMLNode node) {

    for (Iterator<PLXMLNode> fieldIt = node.getChildren().iterator(); fieldIt.hasNext();) {
      PLXMLNode field = fieldIt.next();

      if (!field.getElementName().endsWith("Script")) {
        String attributeName = getAttributeNameFromFieldName(field.getElementName());
        String attributeValue = null;
        if (field.getAttributes().containsKey("public-id")) {
          attributeValue = field.getAttributeValue("public-id");
        } else {
          attributeValue = field.getText();
        }
        // A field with neither text nor public-id is still removed but adds no attribute.
        if (attributeValue != null) {
          node.setAttributeValue(attributeName, attributeValue);
        }

        fieldIt.remove();
      }

    }
  }

  @Override
  protected void writeNodeToFile(PLXMLNode rootNode, File file) {
    try {
      rootNode.writeTo(file, IXMLNodeFormat.DIFF_FRIENDLY);
    } catch (IOException e) {
      error(e.getMessage());
    }
  }

  protected String getAttributeNameFromFieldName(String fieldName) {
    // Lower-cases only the first character, e.g. CoverageSubtype gives coverageSubtype.
    return Character.toLowerCase(fieldName.charAt(0)) + fieldName.substring(1);
  }

  protected void sort(List<PLXMLNode> nodes) {
    Collections.sort(nodes, new Comparator<PLXMLNode>() {
      public int compare(PLXMLNode o1, PLXMLNode o2) {
        return o1.getElementName().compareTo(o2.getElementName());
      }
    });
  }


  protected PLXMLNode parseFile(File f) {
    return _parser.parseFile(f);
  }

  protected void deleteDir(File f) {
    FileUtil.deleteDirectoryRecursively(f);
  }

  protected void copyFile(File srcFile, File destFile) throws IOException {
    FileUtil.copyFile(srcFile, destFile);
  }

  protected interface XMLNodeBlock {
    void processNode(File f, PLXMLNode node);
  }

}
