/*
 * Merge step for display key property files. By default it selects files matching
 * *display.properties, and it hands each file's merge to DisplayKeyUpgradeHandlerFactory.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.DisplayKeyUpgradeHandlerFactory;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;

import gw.fs.IFile;

import java.util.Arrays;

/**
 * This step upgrades display properties files
 */
public class MergeDisplayProperties extends AbstractMergeProperties
{
  public MergeDisplayProperties() {
    _includeFiles = new String[1];
    _includeFiles[0] = "*display.properties";
    _filter = new WildcardInclusiveResourceFilter(_includeFiles);
  }

  /**
   * The given patterns replace the default pattern entirely. The array is copied before the filter
   * is built, so the caller may reuse it.
   */
  public MergeDisplayProperties(String[] includeFiles) {
    _includeFiles = Arrays.copyOf(includeFiles, includeFiles.length);
    _filter = new WildcardInclusiveResourceFilter(_includeFiles);
  }

  @Override
  public String getName() {
    return "Merge DisplayKey Properties";
  }

  @Override
  protected UpgradeHandler getHandlerFromFactory(ThreeWayDiffResult result, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile) {
    return DisplayKeyUpgradeHandlerFactory.getHandler(result, baseFile, moduleFile, newFile, stagingFile);
  }
}
