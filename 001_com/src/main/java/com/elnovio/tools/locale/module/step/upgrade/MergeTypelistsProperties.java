package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.DisplayKeyUpgradeHandlerFactory;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;

import gw.fs.IFile;

import java.util.Arrays;

public class MergeTypelistsProperties extends AbstractMergeProperties
{
  public MergeTypelistsProperties() {
    _includeFiles = new String[1];
    _includeFiles[0] = "*/typelist.properties";
    _filter = new WildcardInclusiveResourceFilter(_includeFiles);
  }

  /**
   * The given patterns replace the default pattern. The array is copied before the filter is
   * built.
   */
  public MergeTypelistsProperties(String[] includeFiles) {
    _includeFiles = Arrays.copyOf(includeFiles, includeFiles.length);
    _filter = new WildcardInclusiveResourceFilter(_includeFiles);
  }

  @Override
  public String getName() {
    return "Merge Typelist Properties";
  }

  @Override
  protected UpgradeHandler getHandlerFromFactory(ThreeWayDiffResult result, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile) {
    return DisplayKeyUpgradeHandlerFactory.getHandler(result, baseFile, moduleFile, newFile, stagingFile);
  }
}
