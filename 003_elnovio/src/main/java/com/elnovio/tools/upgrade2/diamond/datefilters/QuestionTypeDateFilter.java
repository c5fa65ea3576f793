/*
 * Accepts Question elements, with the name matched ignoring case, whose questionType attribute is
 * "date" in any letter case.
 */
package com.elnovio.tools.upgrade2.diamond.datefilters;

import com.elnovio.tools.upgrade2.diamond.NormalizeDateFormatsPatternUpgradeStep;

import gw.xml.parser2.PLXMLNode;

public class QuestionTypeDateFilter implements NormalizeDateFormatsPatternUpgradeStep.ElementFilter {
  @Override
  public String getElementName() {
    return "Question";
  }

  @Override
  public boolean apply(PLXMLNode question) {
    if (!getElementName().equalsIgnoreCase(question.getElementName())) {
      return false;
    }
    return "date".equalsIgnoreCase(question.getAttributeValue("questionType"));
  }
}
