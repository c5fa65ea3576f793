/*
 * Binds the uninstall_steps element to StepType.UNINSTALL and takes its qualified name from that
 * step type in the installation namespace.
 */
package com.elnovio.tools.locale.module.node;

import com.elnovio.tools.locale.module.change.StepType;

import javax.xml.namespace.QName;

public class UninstallStepNode extends AbstractInstallNode {

  private static final StepType _stepType = StepType.UNINSTALL;
  /**
   * Must come after _stepType, because static fields are initialized in textual order.
   */
  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, _stepType.getName());

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public StepType getStepType() {
    return _stepType;
  }

}
