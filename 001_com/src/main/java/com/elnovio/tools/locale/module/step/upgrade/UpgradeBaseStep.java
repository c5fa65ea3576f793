package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IFile;
import gw.util.fingerprint.FP64;

/**
 * Base for upgrade steps, adding the three-way classification of base, module and new file.
 */
public abstract class UpgradeBaseStep extends AbstractStep {
  /**
   * Compares 3 existing files in the 3-way diff to see what change they have undergone.
   *
   * @param baseFile   is the base file. Can be null if this file does not exist in the base directory or the staging directory.
   * @param moduleFile is the module file. Can be null if this file does not exist in the local system and we want to create it.
   *                   The given location includes a pre-pended module name.
   * @param newFile    is the file from Guidewires latest version. Don't fail if this file does not exists. A change could have
   *                   caused files to be removed or renamed in the new version.
   */
  public ThreeWayDiffResult compare(IFile baseFile, IFile moduleFile, IFile newFile) throws Exception {
    // This stays the result when all fingerprints match, or when only the module file differs from
    // the new file without a base change.
    ThreeWayDiffResult result = ThreeWayDiffResult.NO_CHANGES;
    boolean baseFileExist = (baseFile != null && baseFile.exists());
    boolean moduleFileExist = (moduleFile != null && moduleFile.exists());
    boolean newFileExists = (newFile != null && newFile.exists());
    // Elnovio has added a file
    if (!moduleFileExist && !baseFileExist && newFileExists) {
      result = ThreeWayDiffResult.ELNOVIO_ADD;
    }
    else if (!moduleFileExist && baseFileExist && newFileExists) {
      result = ThreeWayDiffResult.CUSTOMER_DELETE;
      if (!ModuleInstallerUtil.compareFingerPrint(newFile, baseFile)) {
        result = ThreeWayDiffResult.CUSTOMER_DELETE_ELNOVIO_EDIT;
      }
    }
    else if (moduleFileExist && baseFileExist && !newFileExists) {
      result = ThreeWayDiffResult.ELNOVIO_DELETE;
      // The module copy differs from the base, so the customer edited a file that the new version
      // drops.
      if (!ModuleInstallerUtil.compareFingerPrint(moduleFile, baseFile)) {
        result = ThreeWayDiffResult.CUSTOMER_EDIT_ELNOVIO_DELETE;
      }
    }
    else if (newFileExists && baseFileExist && !moduleFileExist) {
      result = ThreeWayDiffResult.CUSTOMER_DELETE_ELNOVIO_EDIT;
    }
    else if (moduleFileExist && !baseFileExist && !newFileExists) {
      result = ThreeWayDiffResult.CUSTOMER_ADD;
    }
    else if (!moduleFileExist && baseFileExist && !newFileExists) {
      result = ThreeWayDiffResult.BOTH_DELETE;
    }
    else if (moduleFileExist && !baseFileExist && newFileExists) {
      result = ThreeWayDiffResult.BOTH_ADD;
    }
    else {
      // No need to check for existence here. All files not existing have already been checkedabove.
      FP64 baseFileCheckSum = ModuleInstallerUtil.getFingerPrint(baseFile);
      FP64 moduleFileCheckSum = ModuleInstallerUtil.getFingerPrint(moduleFile);
      FP64 newFileChecksum = ModuleInstallerUtil.getFingerPrint(newFile);
      // Base equal to module means the customer left the file untouched, so any difference comes
      // from the new version.
      if (baseFileCheckSum.equals(moduleFileCheckSum)) {
        // Check the old code against the new code.
        if (!moduleFileCheckSum.equals(newFileChecksum)) {
          result = ThreeWayDiffResult.ELNOVIO_EDIT_ONLY;
        }
      }
      else if (!baseFileCheckSum.equals(moduleFileCheckSum)) {
        // m1 and m2 has changes. Find the more specific ones below.
        if (baseFileCheckSum.equals(newFileChecksum)) {
          result = ThreeWayDiffResult.CUSTOMER_EDIT_ONLY;
        }
        if (!baseFileCheckSum.equals(newFileChecksum)) {
          result = ThreeWayDiffResult.BOTH_EDIT;
        }
        // Is is possible that both m1 and m2 are the same. Even as nothing but a whitespace.
        if (moduleFileCheckSum.equals(newFileChecksum)) {
          result = ThreeWayDiffResult.ELNOVIO_EDIT_EQUALS_CUSTOMER_EDIT;
        }
      }
    }
    return result;
  }
}
