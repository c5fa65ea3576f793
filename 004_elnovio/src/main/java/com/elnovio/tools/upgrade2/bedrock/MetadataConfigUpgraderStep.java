package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.metadata.MetadataModuleUpgrader;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.io.File;
import java.util.HashSet;

import net.sf.cotta.TDirectory;

/**
 * Upgrades each module's metadata to the new format. Modules are processed in reverse order,
 * sharing the collected base typelist and entity names between them.
 */
public class MetadataConfigUpgraderStep extends ConfigUpgraderStep
{
  /**
   * These sets are shared by all modules in one run and cleared in beforeStep. With reverse
   * processing, names gathered from modules processed earlier are available when later modules are
   * upgraded.
   */
  private final HashSet<String> _baseTypelists = new HashSet<String>();
  private final HashSet<String> _baseEntities = new HashSet<String>();

  @Override
  public String getDescription()
  {
    return "Upgrades metadata to new format";
  }

  @Override
  public boolean isProcessModulesInReverse()
  {
    return true;
  }

  @Override
  public void beforeStep() throws Exception
  {
    _baseTypelists.clear();
    _baseEntities.clear();
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    File javaModule = module.toJavaFile();
    MetadataModuleUpgrader upgrader = new MetadataModuleUpgrader(javaModule, javaModule, _baseTypelists, _baseEntities);

    upgrader.upgrade();
  }
}
