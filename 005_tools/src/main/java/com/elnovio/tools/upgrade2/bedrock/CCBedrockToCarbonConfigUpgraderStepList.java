/*
 * Supplies this product's own steps to the inherited upgrade step list: generating the ISO
 * coverage code map, splitting the exchange rate PCF files, and normalizing PCF schema locations,
 * in that order, as a new list on each call.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.util.ArrayList;
import java.util.List;

public class CCBedrockToCarbonConfigUpgraderStepList extends BedrockToCarbonConfigUpgraderStepList {

  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();

    triggerSteps.add(new ISOCoverageCodeMapConfigUpgraderStep());

    triggerSteps.add( new RenameExchangeRatePCFConfigUpgrade() );
    triggerSteps.add( new PCFSchemaLocationConfigUpgraderStep() );

    return triggerSteps;
  }
}
