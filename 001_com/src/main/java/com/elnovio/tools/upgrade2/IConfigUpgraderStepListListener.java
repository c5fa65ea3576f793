/*
 * Callback given a step's class before and after that step.
 */
package com.elnovio.tools.upgrade2;

public interface IConfigUpgraderStepListListener {
  void beforeStep( Class<? extends ConfigUpgraderStep> stepClass );
  void afterStep( Class<? extends ConfigUpgraderStep> stepClass );
}
