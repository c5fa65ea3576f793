/*
 * Rewrites every product pattern file under the products folder so that a Product's related
 * records sit nested inside it. execute hands each parsed file to convertFile and writes the
 * result back to the same file. convertFile only changes a document whose root is import and whose
 * first child is Product; any other document comes back unchanged. The conversion strips the
 * per-record back-references and returns the Product node itself, so the import wrapper is not
 * part of what gets written.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.List;

public class ReformatProductPatternFilesStep extends AbstractReformatFilesStep {
  public ReformatProductPatternFilesStep(File productModelDir) {
    super(productModelDir);
  }

  public void execute() {
    eachFileInDir(new File(_productModelDir, "products"), new XMLNodeBlock() {
      @Override
      public void processNode(File f, PLXMLNode topLevelNode) {
        PLXMLNode newNode = convertFile(topLevelNode);
        writeNodeToFile(newNode, f);
      }
    });
  }

  public PLXMLNode convertFile(PLXMLNode topLevelNode) {
    List<? extends PLXMLNode> xmlNodes = topLevelNode.getChildren();
    if (topLevelNode.getElementName().equals("import") &&
        xmlNodes.size() > 0 &&
        xmlNodes.get(0).getElementName().equals("Product")) {
      return addInProperContainmentRelationships(topLevelNode);
    }

    return topLevelNode;
  }

  /**
   * Moves each ProductPolicyLinePattern, ProductQuestionSetPattern, DocTemplateRef and
   * AvailablePolicyTerm child into a matching container under the product and drops its product
   * and public-id attributes, since nesting now carries that link. The Product node itself and the
   * four new containers match none of the names, so they stay where they are. Children with any
   * other name are left in the import node and are lost, because only the product is returned.
   */
  private PLXMLNode addInProperContainmentRelationships(PLXMLNode node) {
    for (PLXMLNode child : node.getChildren()) {
      convertFieldsToAttributes(child);
    }

    // Relies on convertFile's check that the first child is the Product.
    PLXMLNode product = node.getChildren().get(0);
    product.getAttributes().remove("internallySubmitted");
    PLXMLNode policyLinePatterns = new PLXMLNode("ProductPolicyLinePatterns");
    product.getChildren().add(policyLinePatterns);

    PLXMLNode questionSets = new PLXMLNode("ProductQuestionSetPatterns");
    product.getChildren().add(questionSets);

    PLXMLNode docTemplates = new PLXMLNode("DocTemplateRefs");
    product.getChildren().add(docTemplates);

    PLXMLNode policyTerms = new PLXMLNode("AvailablePolicyTerms");
    product.getChildren().add(policyTerms);

    for (PLXMLNode child : node.getChildren()) {
      if (child.getElementName().equals("ProductPolicyLinePattern")) {
        policyLinePatterns.getChildren().add(child);
        child.getAttributes().remove("product");
        child.getAttributes().remove("public-id");
      }
      if (child.getElementName().equals("ProductQuestionSetPattern")) {
        questionSets.getChildren().add(child);
        child.getAttributes().remove("product");
        child.getAttributes().remove("public-id");
      }
      if (child.getElementName().equals("DocTemplateRef")) {
        docTemplates.getChildren().add(child);
        child.getAttributes().remove("product");
        child.getAttributes().remove("public-id");
      }
      if (child.getElementName().equals("AvailablePolicyTerm")) {
        policyTerms.getChildren().add(child);
        child.getAttributes().remove("product");
        child.getAttributes().remove("public-id");
      }
    }

    // Sorting runs after the containers are added, so they take part in the ordering.
    sort(product.getChildren());
    return product;
  }
}
