/*
 * Registers one product-specific trigger step that rewrites each module's aggregate-limit-used
 * config from the v7 layout to the v8 layout. For each module, the step refreshes the shared cost
 * type provider and parses the module's v7 file if there is one. It then runs
 * AgglimitConfigUpgrader with a criteria manager bound to that module and writes the result back.
 * The cc module's parsed tree and the provider's cost types are carried between modules, so a
 * later module without its own file can reuse the cc data. This works only when cc is visited
 * before those modules.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.cc.system.config.CCConfigResourceKeys;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.api.system.PLLoggerCategory;
import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

import org.slf4j.Logger;

public class CCDiamondToEmeraldConfigUpgraderStepList extends DiamondToEmeraldConfigUpgraderStepList {

  @Override
  protected List<? extends ConfigUpgraderStep> getProductSpecificConfigVersionTriggerSteps() {
    List<ConfigUpgraderStep> triggerSteps = new ArrayList<ConfigUpgraderStep>();
    triggerSteps.add(new UpdateAggregateLimitConfigUpgradeStep());
    return triggerSteps;
  }


  public static class UpdateAggregateLimitConfigUpgradeStep extends ConfigUpgraderStep {
    
    private Logger _logger = PLLoggerCategory.CONFIG_UPGRADER;
    
    /**
     * One provider instance is reused for every module this step visits, so cost types read from
     * cc stay available as the configuration module's fallback.
     */
    private ConfigUpgradeCostTypeProvider costTypeProvider = new ConfigUpgradeCostTypeProvider();
    private PLXMLNode v7rootFromCCModule;

    public void executeOnModule(TDirectory module) throws Exception {
      _logger.debug("upgrading module " + module.toCanonicalPath());
      costTypeProvider.onModule(module);
      PLXMLNode v7root = parseConfigFile(module);
      if (module.name().equals("cc")) {
        v7rootFromCCModule = v7root;
      }
      // A module without its own file is upgraded from the cc tree only when the provider reports
      // customer-configured cost types. Otherwise nothing is written for that module.
      if (v7root == null) {
        if (!costTypeProvider.customerHasConfiguredCostTypes()) {
          // no config file in this module and no customer-configured cost types: nothing to upgrade
          return;
        }
        v7root = v7rootFromCCModule;
      }
      
      AggLimitCalcCriteriaManager alccm = new AggLimitCalcCriteriaManagerImpl(module);
      AgglimitConfigUpgrader upgrader = new AgglimitConfigUpgrader(v7root);
      upgrader.setCostTypeProvider(costTypeProvider);
      upgrader.setAggLimitCalcCriteriaManager(alccm);
      
      upgrader.upgrade();
      writeConfigFile(module, upgrader.getUpgradedRootNode());
    }

    private void writeConfigFile(TDirectory module, PLXMLNode v8root) throws IOException{
      String path = CCConfigResourceKeys.AGGREGATELIMITUSED_CONFIG_XML.getPath();
      TFile configFile = module.file(path);
      // OVERWRITE replaces any existing file, and the anonymous format puts a line break after
      // each top-level element.
      try (OutputStream outputStream = configFile.outputStream(OutputMode.OVERWRITE)) {
        v8root.writeTo(outputStream, new IXMLNodeFormat.DefaultXMLNodeFormat() {
          @Override public boolean isNewLinePerTopLevelElement() { return true; }
        });
      }
    }

    private PLXMLNode parseConfigFile(TDirectory module) throws IOException {
      TFile configFile = module.file("config/aggregatelimit/aggregatelimitused-config.xml");
      if (!configFile.exists()) {
        return null;
      }
      return (PLXMLNode) new PLXMLParser((XMLNodeFactory) BasicXMLNodeFactory.INSTANCE).parseInputStream(configFile.inputStream(), configFile.name());
    }
    
    public String getDescription() {
      return "upgrade aggregatelimitconfig-used.xml from ClaimCenter 7 format to ClaimCenter 8 format";
    }

    public boolean isProcessModulesInReverse() {
      return true;
    }
  }
}
