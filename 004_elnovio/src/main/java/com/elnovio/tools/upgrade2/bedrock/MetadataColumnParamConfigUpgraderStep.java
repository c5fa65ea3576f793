/*
 * Delegates to MetadataColumnParamConfigUpgrade, which turns column and extension attributes into
 * sub-elements under the module's config directory. The description is a public constant.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.metadata.MetadataColumnParamConfigUpgrade;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import net.sf.cotta.TDirectory;

public class MetadataColumnParamConfigUpgraderStep extends ConfigUpgraderStep
{
  public static final String METADATA_COLUMN_UPGRADE_DESC = "Perform upgrade on column attributes into sub-elements.";

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    new MetadataColumnParamConfigUpgrade().upgradeColumnAndExtensionAttributes(module.dir("config"));
  }

  public String getDescription()
  {
    return METADATA_COLUMN_UPGRADE_DESC;
  }
}
