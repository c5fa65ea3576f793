/*
 * Upgrades the PCF files under a module's config/web/pcf from the schema version given to the
 * constructor, passing the application name to PCFUpgrader. A module without that directory is
 * skipped.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.web.schema.upgrade.PCFUpgrader;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.io.File;

import net.sf.cotta.TDirectory;

public class PCFUpgradeStep extends ConfigUpgraderStep
{
  /**
   * Fixed for the life of the step; it is also shown in getDescription.
   */
  private final int _fromVersion;

  public PCFUpgradeStep( int fromVersion ) {
    _fromVersion = fromVersion;
  }

  public void executeOnModule( TDirectory module ) throws Exception {
    String pcfPath = "config/web/pcf";
    TDirectory pcfDir = module.dir( pcfPath );

    if( pcfDir.exists() ) {
      File pcfDirJavaFile = pcfDir.toJavaFile();
      PCFUpgrader.upgradePCFFiles( new File[] { pcfDirJavaFile }, getAppName(), _fromVersion );
    }
  }

  public String getDescription() {
    return "Upgrade PCF Files From Schema Version " + _fromVersion + " To Current Version";
  }
}
