package com.elnovio.tools.upgrade2.emerald;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;
import com.elnovio.tools.upgrade2.diamond.AddOOBRulesConfigUpgraderStep;
import com.elnovio.tools.upgrade2.diamond.IdentifyQueryViaCommentsUpgradeStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmeraldToEmeraldConfigUpgraderStepList implements IConfigUpgraderStepList {

  @Override
  public List<? extends ConfigUpgraderStep> getSteps() {
    // Order matters: OOB rules come first, then the product-specific steps wrapped as app steps,
    // then the generic steps that run for every application.
    List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();

    // Adds OOB rules
    triggerSteps.add(new AddOOBRulesConfigUpgraderStep());

    // Add the product specific config upgrader steps for app code starting from this version.
    triggerSteps.addAll(ConfigUpgraderStep.configureAppSteps(getProductSpecificConfigVersionTriggerSteps()));

    // Generic config upgrade steps for app code starting from this version.
    // Generic Config steps that are not version specific, includes all applications
    triggerSteps.add(new UnusedAuthParamConfigUpgradeStep());
    triggerSteps.add(new IdentifyQueryViaCommentsUpgradeStep());
    return triggerSteps;
  }

  /**
   * Hook for subclasses. The default adds no product-specific steps, so only the OOB-rules step
   * and the generic steps run.
   */
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    // For specific projects this method should return the list of all current (aka, non-deprecated) config triggers for this specific config application spec version.
    // This config upgrader steps will be run for this application spec only as steps for application code
    return Collections.emptyList();
  }
}
