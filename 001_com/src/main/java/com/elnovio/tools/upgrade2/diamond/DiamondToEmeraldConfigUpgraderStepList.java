package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.format.ConfigFileFormatter;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IConfigUpgraderStepList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps run in list order, and later steps depend on changes made by earlier ones.
 */
public class DiamondToEmeraldConfigUpgraderStepList implements IConfigUpgraderStepList {
  @Override
  public List<? extends ConfigUpgraderStep> getSteps() {
    List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();

    // CAREFUL ABOUT CHANGING THE ORDER OF STEPS!

    // first two steps should be removal of template pages and splitting files
    triggerSteps.add(new RemoveTemplatePagesUpgradeStep());
    triggerSteps.add(new SplitPCFModesUpgradeStep());

    triggerSteps.add(new PCFUpgradeStep(4));

    triggerSteps.add(new UpgradeWorkQueueConfigXmlUpgraderStep());

    //database-configuration.xml
    triggerSteps.add(new DatabaseConfigurationConfigUpgradeStep());

    // split localization.xml

    triggerSteps.add(new LocalizationXMLSplitterUpgradeStep());

    // address-config.xml
    triggerSteps.add(new AddressConfigXMLSplitterUpgradeStep());

    triggerSteps.add(new ZoneConfigXMLSplitterUpgradeStep());

    // currencies.xml is split per currency and renamed to currency.xml
    triggerSteps.add(new CurrenciesXMLSplitterUpgradeStep());

    // move field validator configuration
    triggerSteps.add(new FieldValidatorXMLMoverUpgradeStep());

	// Rules are moved before the rule formatter and AddOOBRulesConfigUpgraderStep run.
	triggerSteps.add(new MoveRulesStep());

    // ensure that rules are formatted for config
    triggerSteps.add(new RuleFormatterStep());

    triggerSteps.add(new AddOOBRulesConfigUpgraderStep());

    // rename used RPC Services
    triggerSteps.add(new RenameRPCServicesStep());

    // rename plugins if necessary
    triggerSteps.add(new RenamePluginsStep());

    // rename key displayed names if needed
    triggerSteps.add(new RenameDisplayNamesStep());


    // only upgrade display key list after product specific changes are made
    // (eg. rename of displayed keys)
    triggerSteps.add(new DisplayKeyUpgradeStep());


    // product specific steps
    triggerSteps.addAll(ConfigUpgraderStep.configureAppSteps(getProductSpecificConfigVersionTriggerSteps()));

    // This runs after the product-specific steps.
    triggerSteps.add(new AddNullOkUpgraderStep());

    // Remove DeleteFK in entity files
    triggerSteps.add(new RemoveDeleteFKUpgraderStep());

    // Adds metadata namespace configuration
    triggerSteps.add(new AddMetadataNamespaceConfigUpgraderStep());

    // Adds document assistant configuration
    triggerSteps.add(new DocumentAssistantConfigUpgradeStep());

    // Separate entity and typelist files into subdirectories
    triggerSteps.add(new DatamodelEntityTypelistMoveUpgradeStep());

    // By this point, entity and typelist files sit in their new subdirectories.
    triggerSteps.add(new IdentifyQueryViaCommentsUpgradeStep());

    // Formatting steps are appended last, so they see every earlier change.
    triggerSteps.addAll(getConfigFormatter().getSteps());

    return triggerSteps;
  }

  /**
   * Subclasses supply product steps here. The default adds none.
   */
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    return Collections.emptyList();
  }

  /**
   * Subclasses may return a different formatter, whose steps always run last.
   */
  protected ConfigFileFormatter getConfigFormatter() {
    return new ConfigFileFormatter();
  }
}
