/*
 * Accepts QuestionFilter elements whose filterQuestion refers to a date question.
 * fromQuestionSetFile reads the Question children of a question set's Questions element and keeps
 * those that QuestionTypeDateFilter accepts. It then stores their public-ids, and apply checks
 * each QuestionFilter's filterQuestion against that set.
 */
package com.elnovio.tools.upgrade2.diamond.datefilters;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.elnovio.tools.upgrade2.diamond.NormalizeDateFormatsPatternUpgradeStep;

import gw.xml.parser2.PLXMLNode;

import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class ReferencedQuestionDateFilter implements NormalizeDateFormatsPatternUpgradeStep.ElementFilter {

  /**
   * One shared instance is enough, because QuestionTypeDateFilter holds no state.
   */
  private final static QuestionTypeDateFilter questionDateFilter = new QuestionTypeDateFilter();
  private Set<String> _dateQuestionPublicIds;

  public static ReferencedQuestionDateFilter fromQuestionSetFile(PLXMLNode xml) {
    return new ReferencedQuestionDateFilter(getDateQuestions(xml));
  }

  private static Set<String> getDateQuestions(PLXMLNode node) {
    Set<String> dateQuestions = Sets.newHashSet();
    final PLXMLNode questionsNode = node.getChildElement(new QName("Questions"));
    // With no Questions child, the result is an empty set, so apply then rejects every
    // QuestionFilter.
    if (questionsNode == null) {
      // No Questions element, so there are no date questions.
      return Sets.newHashSet();
    }
    // Only direct Question children of Questions are examined; questions nested deeper are not
    // seen.
    List<PLXMLNode> questions = questionsNode.getChildList(new QName("Question"));
    for (PLXMLNode question : Iterables.filter(questions, questionDateFilter)) {
      dateQuestions.add(question.getAttributeValue("public-id"));
    }
    return dateQuestions;
  }

  public ReferencedQuestionDateFilter(Set<String> dateQuestionPublicIds) {
    _dateQuestionPublicIds = dateQuestionPublicIds;
  }

  @Override
  public String getElementName() {
    return "QuestionFilter";
  }

  @Override
  public boolean apply(PLXMLNode node) {
    // Unlike QuestionTypeDateFilter, the element name must match exactly, including case.
    if (!getElementName().equals(node.getElementName())) {
      return false;
    }
    String referencedQuestion = node.getAttributeValue("filterQuestion");
    return _dateQuestionPublicIds.contains(referencedQuestion);
  }

}
