/*
 * Chooses the upgrade handler for one display-key file from its three-way diff classification.
 * Changes made only on the Elnovio side are applied to the module, and cases needing no work get a
 * no-op handler. Edits on both sides go to the intelligent merge. Conflicts that cannot be merged
 * go to handlers that act on the staging file instead.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandler;
import com.elnovio.tools.locale.module.step.upgrade.handler.CopyNewFileToModuleUpgradeHandler;
import com.elnovio.tools.locale.module.step.upgrade.handler.DeleteFileUpgradeHandler;
import com.elnovio.tools.locale.module.step.upgrade.handler.NoOpUpgradeHandler;
import com.elnovio.tools.locale.module.step.upgrade.handler.UnmergableCopyToStagingHandler;
import com.elnovio.tools.locale.module.step.upgrade.handler.UnmergableDeleteInStagingHandler;

import gw.fs.IFile;

public class DisplayKeyUpgradeHandlerFactory {

  public static UpgradeHandler getHandler(
      ThreeWayDiffResult result, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile) {

    switch (result) {
      // The customer did not touch the file, so the new version can replace it in the module.
      case ELNOVIO_EDIT_ONLY:
      case ELNOVIO_ADD:
        return new CopyNewFileToModuleUpgradeHandler(moduleFile, newFile, stagingFile);

      // Nothing to do for all of these cases
      case ELNOVIO_EDIT_EQUALS_CUSTOMER_EDIT:
      case NO_CHANGES:
      case CUSTOMER_EDIT_ONLY:
      case CUSTOMER_ADD:
      case BOTH_DELETE:
        return new NoOpUpgradeHandler(moduleFile, newFile);

      // Only Elnovio removed the file, so it is deleted from module and staging.
      case ELNOVIO_DELETE:
        return new DeleteFileUpgradeHandler(moduleFile, stagingFile);
      // The arguments are reordered to match the merge handler's constructor: base, staging,
      // module, new.
      case BOTH_EDIT:
      case BOTH_ADD:
        return new DisplayKeyIntelligentMergeHandler(baseFile, stagingFile, moduleFile, newFile);
      // A customer edit cannot be reconciled with an Elnovio delete, so the staging copy is
      // handled instead of merging.
      case CUSTOMER_EDIT_ELNOVIO_DELETE:
        return new UnmergableDeleteInStagingHandler(baseFile, stagingFile, newFile);
      case CUSTOMER_DELETE:
      case CUSTOMER_DELETE_ELNOVIO_EDIT:
        return new UnmergableCopyToStagingHandler(baseFile, stagingFile, newFile);
      // Any classification not listed above falls back to doing nothing.
      default:
        return new NoOpUpgradeHandler(moduleFile, newFile);
    }

  }

}
