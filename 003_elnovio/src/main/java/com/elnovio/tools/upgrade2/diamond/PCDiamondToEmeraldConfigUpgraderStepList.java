/*
 * Supplies the PC-specific trigger steps for the Diamond to Emerald configuration upgrade, plus
 * the PC config formatter. The list is built fresh on each call: currency steps first, then two
 * question set default steps, date normalization, and removal of splitOnAnniversary, in the order
 * they are added.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.format.ConfigFileFormatter;
import com.elnovio.tools.format.PCConfigFileFormatter;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the PC-specific upgrade steps for product model configuration files from Diamond to Emerald.
 */
public class PCDiamondToEmeraldConfigUpgraderStepList extends DiamondToEmeraldConfigUpgraderStepList {

  @Override
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    // The returned list keeps the order in which steps are added here.
    List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();
    triggerSteps.add(new AddCurrencyForChoiceCovTermPatternInSingleCurrencyModeUpgradeStep());
    triggerSteps.add(new AddCurrencyFilterToChoiceLookupTablesInMultiCurrencyModeUpgradeStep());
    triggerSteps.add(new AddCurrencyLimitsForDirectCovTermPatternUpgradeStep());
    triggerSteps.add(new AddCurrencyDefaultsForChoiceCovTermPatternUpgradeStep());
    triggerSteps.add(new AddAvailableCoverageCurrencyForPolicyLinePatternUpgradeStep());
    triggerSteps.add(createBooleanCheckboxDefaultAnswerStep());
    triggerSteps.add(createQuestionPostOnChangeUpgradeStep());
    triggerSteps.add(new NormalizeDateFormatsPatternUpgradeStep());
    triggerSteps.add(new RemoveSplitOnAnniversaryFromProductModifierPatternUpgradeStep());
    return triggerSteps;
  }

  /**
   * Only questions accepted by IsBooleanCheckboxFilter whose defaultAnswer is blank, absent or
   * "null" get FALSE.
   */
  private SetQuestionSetDefaultFieldPatternUpgradeStep createBooleanCheckboxDefaultAnswerStep() {
    return new SetQuestionSetDefaultFieldPatternUpgradeStep(
        "defaultAnswer",
        "FALSE",
        "Upgrades Questions to set default answer to false where the type is BooleanCheckbox.",
        new IsBooleanCheckboxFilter());
  }

  /**
   * No filter is passed, so every question in every question set without a questionPostOnChange
   * value gets auto.
   */
  private SetQuestionSetDefaultFieldPatternUpgradeStep createQuestionPostOnChangeUpgradeStep() {
    return new SetQuestionSetDefaultFieldPatternUpgradeStep(
        "questionPostOnChange",
        "auto",
        "Upgrades Questions to set default post on change value to auto.");
  }

  @Override
  protected ConfigFileFormatter getConfigFormatter() {
    return new PCConfigFileFormatter();
  }
}
