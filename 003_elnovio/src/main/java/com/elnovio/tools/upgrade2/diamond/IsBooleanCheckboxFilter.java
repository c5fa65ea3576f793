/*
 * Guava predicate that accepts a question node whose questionFormat attribute is exactly
 * "BooleanCheckbox"; since the constant is compared against the attribute, a missing attribute
 * yields false.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Predicate;

import gw.xml.parser2.PLXMLNode;


public class IsBooleanCheckboxFilter implements Predicate<PLXMLNode> {

  private static final String QUESTION_FORMAT = "questionFormat";

  private static final String BOOLEAN_CHECKBOX = "BooleanCheckbox";

  @Override
  public boolean apply(PLXMLNode question) {
    // We apply the predicate to the Question entity.
    return BOOLEAN_CHECKBOX.equals(question.getAttributeValue(QUESTION_FORMAT));
  }

}
