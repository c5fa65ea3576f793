/*
 * Supplies the upgrader steps to run, as a list.
 */
package com.elnovio.tools.upgrade2;

import java.util.List;

public interface IConfigUpgraderStepList {
  List<? extends ConfigUpgraderStep> getSteps();
}
