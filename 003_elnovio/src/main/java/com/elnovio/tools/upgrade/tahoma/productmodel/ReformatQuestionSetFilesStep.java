/*
 * Nests the question set model into one file per QuestionSet and folds the questionsetextras
 * folder into questionsets. Question, choice, filter and supplemental text records are moved under
 * container elements on their owning QuestionSet or Question. The nodes are matched through maps
 * keyed by the owner's public-id. execute must run fixQuestionSets before
 * moveLookupFilesAndDeleteQuestionSetExtras, because the second method deletes the extras folder
 * that the first one reads. Files whose names end in -lookups.xml are never parsed; they are only
 * copied across.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReformatQuestionSetFilesStep extends AbstractReformatFilesStep {
  public ReformatQuestionSetFilesStep(File productModelDir) {
    super(productModelDir);
  }

  private static class NoLookupsFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
      return !name.endsWith("-lookups.xml");
    }
  }

  private static class OnlyLookupsFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
      return name.endsWith("-lookups.xml");
    }
  }

  public void execute() throws IOException {
    fixQuestionSets(_productModelDir);
    moveLookupFilesAndDeleteQuestionSetExtras(_productModelDir);
  }

  /**
   * Each map goes from an owner's public-id to one of its containers. A QuestionSet and a Question
   * get separate Filters maps, so the same id used for both kinds does not clash. A later owner
   * with a duplicate id replaces the earlier map entry.
   */
  public void fixQuestionSets(File productModelDir) throws IOException {
    List<PLXMLNode> questionSetNodes = new ArrayList<PLXMLNode>();
    Map<String, PLXMLNode> questionContainers = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> questionSetFilterContainers = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> questionChoiceContainers = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> questionFilterContainers = new HashMap<String, PLXMLNode>();
    Map<String, PLXMLNode> subQuestionContainers = new HashMap<String, PLXMLNode>();

    // In the first pass, look at the question set files, and create container elements for questions, filters and choices
    for (File f : new File(productModelDir, "questionsets").listFiles(new NoLookupsFilter())) {
      PLXMLNode importNode = parseFile(f);
      for (PLXMLNode child : importNode.getChildren()) {
        convertFieldsToAttributes(child);
        if (child.getElementName().equals("QuestionSet")) {
          questionSetNodes.add(child);
          createContainerElement(questionSetFilterContainers, child, "Filters");
          createContainerElement(questionContainers, child, "Questions");
          // Sorting comes after the containers are created, so the new empty containers are
          // ordered along with the existing children.
          sort(child.getChildren());
        } else if (child.getElementName().equals("Question")) {
          createContainerElement(questionChoiceContainers, child, "Choices");
          createContainerElement(questionFilterContainers, child, "Filters");
          createContainerElement(subQuestionContainers, child, "SupplementalTexts");
          sort(child.getChildren());
        }
      }

      // Inlining happens for each file right after that file's containers are registered. A record
      // can only be placed if its owner was registered by this file or an earlier one, or else
      // inlineElement has no container to use.
      for (PLXMLNode child : importNode.getChildren()) {
        inlineNode(questionContainers, questionSetFilterContainers, questionChoiceContainers, questionFilterContainers, subQuestionContainers, child);
      }
    }

    // Then look at the files in the extras dir and nest everything correctly
    for (File f : new File(productModelDir, "questionsetextras").listFiles(new NoLookupsFilter())) {
      PLXMLNode importNode = parseFile(f);
      for (PLXMLNode child : importNode.getChildren()) {
        convertFieldsToAttributes(child);
        inlineNode(questionContainers, questionSetFilterContainers, questionChoiceContainers, questionFilterContainers, subQuestionContainers, child);
      }
    }

    // Writes each QuestionSet node to the file it was parsed from. That makes the QuestionSet the
    // root of the output, with the import wrapper dropped.
    for (PLXMLNode questionSetNode : questionSetNodes) {
      questionSetNode.writeTo(questionSetNode.getLocation().getFile(), IXMLNodeFormat.DIFF_FRIENDLY);
    }
  }

  /**
   * Adds the empty container under the owner node and records it under the owner's public-id, so
   * later records can find it.
   */
  private void createContainerElement(Map<String, PLXMLNode> containers, PLXMLNode child, String nodeName) {
    PLXMLNode filterContainer = new PLXMLNode(nodeName);
    child.getChildren().add(filterContainer);
    containers.put(child.getAttributeValue("public-id"), filterContainer);
  }

  private void inlineNode(
      Map<String, PLXMLNode> questionContainers,
      Map<String, PLXMLNode> questionSetFilterContainers,
      Map<String, PLXMLNode> questionChoiceContainers,
      Map<String, PLXMLNode> questionFilterContainers,
      Map<String, PLXMLNode> subQuestionContainers,
      PLXMLNode child) {

    // A QuestionSet was already recorded and given containers in the first pass. Any element name
    // outside the six listed stops the whole step with IllegalArgumentException.
    if (child.getElementName().equals("QuestionSet")) {
      // already handled
    } else if (child.getElementName().equals("Question")) {
      inlineElement(questionContainers, child, "questionSet");
    } else if (child.getElementName().equals("QuestionChoice")) {
      inlineElement(questionChoiceContainers, child, "question");
      // The code attribute is copied to choiceCode before it is removed; reversing these two lines
      // would lose the value.
      child.setAttributeValue("choiceCode", child.getAttributeValue("code"));
      child.getAttributes().remove("code");
    } else if (child.getElementName().equals("QuestionSetFilter")) {
      inlineElement(questionSetFilterContainers, child, "questionSet");
      child.getAttributes().remove("public-id");
    } else if (child.getElementName().equals("QuestionFilter")) {
      inlineElement(questionFilterContainers, child, "question");
      child.getAttributes().remove("public-id");
    } else if (child.getElementName().equals("SupplementalText")) {
      inlineElement(subQuestionContainers, child, "question");
      child.getAttributes().remove("public-id");
    } else {
      throw new IllegalArgumentException("Unexpected element name " + child.getElementName());
    }
  }

  /**
   * Looks up the owner's container by the id held in the child's reference attribute (for example
   * questionSet) and adds the child to it. The reference attribute is then dropped, since the
   * nesting replaces it.
   */
  private void inlineElement(Map<String, PLXMLNode> containers, PLXMLNode child, String attributeName) {
    containers.get(child.getAttributeValue(attributeName)).getChildren().add(child);
    child.getAttributes().remove(attributeName);
  }

  /**
   * Both folders must exist, because listFiles on a missing folder returns null.
   */
  private void moveLookupFilesAndDeleteQuestionSetExtras(File productModelDir) throws IOException {
    File extrasDir = new File(productModelDir, "questionsetextras");
    File questionSetsDir = new File(productModelDir, "questionsets");
    for (File f : extrasDir.listFiles(new OnlyLookupsFilter())) {
      File newLocation = new File(questionSetsDir, f.getName());
      copyFile(f, newLocation);
    }
    deleteDir(extrasDir);
  }
}
