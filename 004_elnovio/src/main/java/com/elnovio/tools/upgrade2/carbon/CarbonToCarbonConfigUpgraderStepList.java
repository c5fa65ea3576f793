/*
 * Builds a new ordered list of upgrade steps on each call. Any product-specific steps come first,
 * followed by the three fixed Carbon steps. The list is a fresh, mutable ArrayList, so callers may
 * change it without affecting later calls.
 */
package com.elnovio.tools.upgrade2.carbon;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;
import com.elnovio.tools.upgrade2.bedrock.AddOOBRulesConfigUpgraderStep;
import com.elnovio.tools.upgrade2.bedrock.CopyDisplayPropertiesToTargetConfigUpgraderStep;
import com.elnovio.tools.upgrade2.bedrock.MetadataAdminTableConfigUpgraderStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the upgrade steps for a Carbon based config that stays Carbon based.
 */
public class CarbonToCarbonConfigUpgraderStepList
  implements IConfigUpgraderStepList {
  public List<ConfigUpgraderStep> getSteps() {
    final List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();

    triggerSteps.addAll(getProductSpecificConfigVersionTriggerSteps());

    triggerSteps.add(new CopyDisplayPropertiesToTargetConfigUpgraderStep());
    triggerSteps.add(new AddOOBRulesConfigUpgraderStep());
    triggerSteps.add(new MetadataAdminTableConfigUpgraderStep());
    return triggerSteps;
  }

  /**
   * Subclasses override this hook to add product steps, which run before the fixed ones. The base
   * version returns an empty list, so by default only the three fixed steps run.
   */
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    return Collections.emptyList();
  }
}
