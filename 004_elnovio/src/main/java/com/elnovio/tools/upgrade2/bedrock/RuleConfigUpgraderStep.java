/*
 * Converts each module's rules to the Gosu class format, processing modules in reverse order. Each
 * module's rule categories are collected and kept for the modules that follow in the same run.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;

import org.apache.commons.io.FileUtils;

/**
 * Upgrades rules to new Gosu class format.
 */
public class RuleConfigUpgraderStep extends ConfigUpgraderStep
{
  private final ArrayList<List<RuleUpgradeTrigger.RuleCategory>> _categoryLists = new ArrayList<List<RuleUpgradeTrigger.RuleCategory>>();

  @Override
  public boolean isProcessModulesInReverse()
  {
    return true;
  }

  @Override
  public void beforeStep() throws Exception
  {
    // Clearing the shared list here keeps categories from an earlier run out of this one.
    _categoryLists.clear();
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    File javaModule = module.toJavaFile();
    File modulesRoot = javaModule.getParentFile();
    ArrayList<RuleUpgradeTrigger.RuleCategory> categories = new ArrayList<RuleUpgradeTrigger.RuleCategory>();

    RuleUpgradeTrigger.upgradeModuleRules(getAppName(), javaModule, modulesRoot, categories, _categoryLists);

    // The list is added only after the upgrade call, so each module sees only the categories of
    // modules processed before it.
    _categoryLists.add(categories);

    for (RuleUpgradeTrigger.RuleCategory category : categories)
    {
      category.write(modulesRoot);
    }

    // The old rule directory is deleted only after every category has been written. An exception
    // earlier in this method leaves it in place.
    FileUtils.deleteDirectory(RuleUpgradeTrigger.getRuleConfigDir(javaModule));
  }

  @Override
  public String getDescription()
  {
    return "Upgrades rules to new Gosu class format.";
  }


}
