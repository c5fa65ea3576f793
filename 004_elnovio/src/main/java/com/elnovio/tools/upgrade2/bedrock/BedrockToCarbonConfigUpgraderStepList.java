/*
 * Builds the ordered list of upgrade steps for a Bedrock to Carbon config upgrade. The file-move
 * step comes first, so the steps after it work on the Carbon paths it produces. Two protected
 * hooks let a subclass add product-specific steps and supply its own formatter. The step that
 * compiles the merge list is added last.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.format.ConfigFileFormatter;
import com.elnovio.tools.upgrade2.CompileMergeListUpgradeStep;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BedrockToCarbonConfigUpgraderStepList implements IConfigUpgraderStepList {

  public List<ConfigUpgraderStep> getSteps() {
    final List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();

    triggerSteps.add(new BedrockToCarbonConfigFileMoveUpgraderStep());

    triggerSteps.add(new SchedulerConfigUpgrade());
    triggerSteps.add(new WorkQueueConfigUpgrade());

    triggerSteps.add(new MetadataConfigUpgraderStep());
    triggerSteps.add(new MetadataColumnParamConfigUpgraderStep());
    triggerSteps.add(new DeleteUnusedExtensionsConfigUpgraderStep());
    // deletes the old metadata config files: dm_*.xml, tl_*.xml, extensions.xml, typelists/*.xml, metadataproperties.xml, platform_metadataproperties.xml
    triggerSteps.add(new DeleteOldMetadataFilesConfigUpgraderStep());

    triggerSteps.add(new FieldValidatorConfigUpgrade());
    triggerSteps.add(new FieldValidatorOverrideConfigUpgraderStep());

    // The namespace step follows metadata conversion and the deletion of old metadata, so it
    // rewrites only the converted .eti/.tti-style files.
    triggerSteps.add(new AddMetadataNamespaceConfigUpgraderStep());

    triggerSteps.add(new MoveTypelistLocalizationsIntoTempFileConfigUpgraderStep());
    // Convert all PCF files to 2.x.
    triggerSteps.add(new PCFUpgradeStep(2));
    triggerSteps.add(new RuleConfigUpgraderStep());
    // The out-of-box rule step follows the general rule upgrade, so it moves rules that have
    // already been upgraded.
    triggerSteps.add(new AddOOBRulesConfigUpgraderStep());
    triggerSteps.add(new GosuPluginTemplateSuffixConfigUpgraderStep());
    triggerSteps.add(new MetadataAdminTableConfigUpgraderStep());

    // Product steps go after the common conversions and before the display-properties copy and the
    // formatting steps.
    triggerSteps.addAll(getProductSpecificConfigVersionTriggerSteps());
    triggerSteps.add(new CopyDisplayPropertiesToTargetConfigUpgraderStep());
    // The formatter may contribute several steps, and they are added in the order it returns them.
    triggerSteps.addAll(createConfigFileFormatter().getSteps());
    triggerSteps.add(new XMLSchemaNamespaceUpgrader());
    triggerSteps.add(new XSDConfigUpgraderStep());
    triggerSteps.add(new CompileMergeListUpgradeStep());
    return triggerSteps;
  }

  /**
   * Returns an empty list by default; a subclass overrides it to add product steps at the position
   * shown in getSteps.
   */
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    return Collections.emptyList();
  }

  /**
   * A subclass can override this to supply its own formatter, which changes the formatting steps
   * added in getSteps.
   */
  protected ConfigFileFormatter createConfigFileFormatter() {
    return new ConfigFileFormatter();
  }

}
