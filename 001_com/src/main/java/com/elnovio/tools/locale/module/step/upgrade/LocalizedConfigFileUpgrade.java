/*
 * Merge step for localized configuration files selected by include and exclude wildcard patterns.
 * Each file's merge is handed to LocalizedFileUpgradeHandlerFactory.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.handler.LocalizedFileUpgradeHandlerFactory;
import com.elnovio.tools.locale.module.util.WildcardResourceFilter;

import gw.fs.IFile;

import java.util.Arrays;

public class LocalizedConfigFileUpgrade extends AbstractMergeProperties
{

  /**
   * Both arrays are copied, so later changes by the caller can't alter the filter. A null array
   * throws NullPointerException.
   */
  public LocalizedConfigFileUpgrade(String[] include, String[] exclude) {
    _includeFiles = Arrays.copyOf(include, include.length);
    _excludeFiles = Arrays.copyOf(exclude, exclude.length);
    _filter = new WildcardResourceFilter(_includeFiles, _excludeFiles);
  }

  @Override
  public String getName() {
    return "Upgrade Localized Configuration Files";
  }

  @Override
  protected UpgradeHandler getHandlerFromFactory(ThreeWayDiffResult result, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile) {
    return LocalizedFileUpgradeHandlerFactory.getHandler(result, baseFile, moduleFile, newFile, stagingFile);
  }
}
