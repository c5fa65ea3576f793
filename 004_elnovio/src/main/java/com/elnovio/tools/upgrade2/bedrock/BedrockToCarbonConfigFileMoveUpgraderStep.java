/*
 * Moves files and directories within one module from the Bedrock layout to the Carbon layout. It
 * uses the base class's logFileMove and logDirMove helpers, each given a source path and a target
 * path relative to the module. Security zones, currency and geodata files, resource class and test
 * directories, and field validators each get a new location.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import net.sf.cotta.TDirectory;

/**
 * Upgrade step to move various files between Bedrock and Carbon.
 */
public class BedrockToCarbonConfigFileMoveUpgraderStep extends ConfigUpgraderStep {
  public void executeOnModule(final TDirectory module) throws Exception {
    logFileMove(module, "config/import/security-zones.xml", "config/security/security-zones.xml");

    logFileMove(module, "config/currency/currencies.xml", "config/locale/currencies.xml");
    logFileMove(module, "config/geodata/address-config.xml", "config/locale/address-config.xml");
    logFileMove(module, "config/geodata/zone-config.xml", "config/locale/zone-config.xml");

    // Directory moves put the resource classes and tests into gsrc and gtest at the module root
    // rather than under config.
    logDirMove(module, "config/resources/classes", "gsrc");
    logDirMove(module, "config/resources/tests", "gtest");

    logFileMove(module, "config/extensions/fieldvalidators.xml", "config/fieldvalidators/fieldvalidators.xml");
  }

  public String getDescription() {
    return "Bedrock to Carbon config file movement upgrade step";
  }
}
