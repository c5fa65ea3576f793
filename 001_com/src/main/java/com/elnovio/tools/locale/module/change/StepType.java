/*
 * Lists the kinds of installation step sections. Each one carries the XML element local name that
 * the node classes use for that section.
 */
package com.elnovio.tools.locale.module.change;

public enum StepType
{

  PREINSTALL("pre_install_steps"), INSTALL("install_steps"), UNINSTALL("uninstall_steps"), REVERT("revert_steps"), UPGRADE("upgrade_steps"), VERIFY("verify_steps");

  private String _name;

  private StepType(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

}
