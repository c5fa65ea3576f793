/*
 * Binds the verify step type to an install node, whose XML element name is that type's name in the
 * module installation namespace.
 */
package com.elnovio.tools.locale.module.node;

import com.elnovio.tools.locale.module.change.StepType;

import javax.xml.namespace.QName;

public class VerifyNode extends AbstractInstallNode {
  private static final StepType _stepType = StepType.VERIFY;
  public static final QName ELEMENT_NAME =
      new QName("http://elnovio.com/module/installation", _stepType.getName());

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public StepType getStepType() {
    return _stepType;
  }
}
