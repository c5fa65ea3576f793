/*
 * Maps the three-way diff category of one file to the handler that applies it. Categories where
 * only the new version changed copy it in, and an unchallenged delete removes the file.
 * Conflicting categories touch only the staging copy, and the rest get a no-op.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandler;

import gw.fs.IFile;

public class LocalizedFileUpgradeHandlerFactory {

  public static UpgradeHandler getHandler(ThreeWayDiffResult threeWayDiffResult, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile) {
    switch (threeWayDiffResult) {
      case ELNOVIO_EDIT_ONLY:
      case ELNOVIO_ADD:
        return new CopyNewFileToModuleUpgradeHandler(moduleFile, newFile, stagingFile);
      case ELNOVIO_EDIT_EQUALS_CUSTOMER_EDIT:
      case NO_CHANGES:
      case CUSTOMER_EDIT_ONLY:
      case CUSTOMER_ADD:
      case BOTH_DELETE:
        return new NoOpUpgradeHandler(moduleFile, newFile);
      case ELNOVIO_DELETE:
        return new DeleteFileUpgradeHandler(moduleFile, stagingFile);
      case BOTH_EDIT:
      case BOTH_ADD:
      case CUSTOMER_DELETE:
      case CUSTOMER_DELETE_ELNOVIO_EDIT:
        // The module file is not passed here, so only the staging copy receives the new version.
        return new UnmergableCopyToStagingHandler(baseFile, stagingFile, newFile);
      case CUSTOMER_EDIT_ELNOVIO_DELETE: // Add unmergable customer edit
        return new UnmergableDeleteInStagingHandler(baseFile, stagingFile, newFile);
      default:
        // should not get reach this state. Just in case we do, do nothing.
    }
    // Any category without a case falls through to here and changes nothing.
    return new NoOpUpgradeHandler(moduleFile, newFile);
  }
}
