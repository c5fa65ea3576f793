/*
 * Binds the upgrade_steps element to StepType.UPGRADE and takes its qualified name from that step
 * type in the installation namespace.
 */
package com.elnovio.tools.locale.module.node;

import com.elnovio.tools.locale.module.change.StepType;

import javax.xml.namespace.QName;

public class UpgradeStepNode extends AbstractInstallNode {

  private static final StepType _stepType = StepType.UPGRADE;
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
