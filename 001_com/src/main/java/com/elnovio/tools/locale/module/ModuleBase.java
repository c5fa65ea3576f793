/*
 * Base for modules read from a plain folder or from a zip. It holds the module folder, the zip
 * root when zipped, and a list of reference modules. isOOTB checks a file of this module against
 * the same relative path in each reference module. It compares raw bytes when both files are plain
 * and fingerprints when either is inside a jar. openAllZips and closeAllZips reopen or close the
 * jar handles, reference modules before this module.
 */
package com.elnovio.tools.locale.module;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class ModuleBase {

  // Base directory module
  protected IDirectory _moduleIDir;
  // if from a zip, the root dir in that Zip
  protected JarFileDirectoryImpl _zipRootIDir;
  // List of reference module (OOTB modules)
  protected List<ModuleBase> _referenceModules;
  // Whether it's from a ZIP
  protected boolean _isZip;

  /**
   * A JarFileDirectoryImpl passed here is taken as its own zip root. Any other folder counts as
   * plain, and _zipRootIDir stays null.
   */
  public ModuleBase(IDirectory moduleIDir) {

    Preconditions.checkArgument(moduleIDir.exists());
    _referenceModules = Lists.newArrayList();

    if (moduleIDir instanceof JarFileDirectoryImpl) {
      _moduleIDir = moduleIDir;
      _zipRootIDir = (JarFileDirectoryImpl) moduleIDir;
      _isZip = true;
    } else {
      _moduleIDir = moduleIDir;
      _isZip = false;
    }
  }

  /**
   * For a module folder nested inside a zip. Both must exist, and the module is always marked
   * zipped.
   */
  public ModuleBase(IDirectory moduleIDir, JarFileDirectoryImpl zipRootIDir) {

    Preconditions.checkArgument(moduleIDir.exists());
    Preconditions.checkArgument(zipRootIDir.exists());
    _referenceModules = Lists.newArrayList();

    _moduleIDir = moduleIDir;
    _zipRootIDir = zipRootIDir;
    _isZip = true;
  }

  public ModuleBase(JarFileDirectoryImpl zipRootIDir) {

    Preconditions.checkArgument(zipRootIDir.exists());
    _referenceModules = Lists.newArrayList();

    _moduleIDir = zipRootIDir;
    _zipRootIDir = zipRootIDir;
    _isZip = true;
  }

  /**
   * For modules with one ore more reference modules
   *
   * @param module
   * @param refModules
   */
  public ModuleBase(IDirectory module, ModuleBase... refModules) {
    // The one-argument constructor runs first so zip detection applies. Null entries in refModules
    // are dropped.
    this(module);
    addReferenceModule(refModules);

  }

  /**
   * Returns true at the first reference module holding an equal file. References without the path
   * are skipped, and an empty list gives false.
   */
  public boolean isOOTB(String relativePath)
      throws IOException {


    boolean isOOTB = false;

    //File in current module
    IFile fileToCheck = getFile(relativePath);

    // The file must exist in this module, or IllegalArgumentException is thrown.
    Preconditions.checkArgument(fileToCheck.exists(), "The file to check OOTB doesn't exist");

    //File in reference modules
    for (ModuleBase refModule : _referenceModules) {
      IFile refFile = refModule.getFile(relativePath);

      // If DNE, not OOTB but continue with next reference module
      if (!refFile.exists()) {
        continue;
      }

      // If neither file is zipped, compare contents; otherwise compare fingerprints
      if (!refFile.isInJar() && !fileToCheck.isInJar()) {
        if (!FileUtils.contentEquals(fileToCheck.toJavaFile(), refFile.toJavaFile())) {
          continue;
        } else {
          isOOTB = true;
          break;
        }
      } else {
        if (!ModuleInstallerUtil.compareFingerPrint(fileToCheck, refFile)) {
          continue;
        } else {
          isOOTB = true;
          break;
        }
      }
    }
    return isOOTB;
  }

  public void openAllZips() {
    //Reference modules first (so we can compare)
    for (ModuleBase refModule : _referenceModules) {
      if (refModule.isZip()) {
        refModule.openZip();
      }
    }

    // Current module
    if (isZip()) {
      openZip();
    }
  }

  public void closeAllZips() {
    //Reference modules first
    for (ModuleBase refModule : _referenceModules) {
      if (refModule.isZip()) {
        refModule.closeZip();
      }
    }

    // Current module
    if (isZip()) {
      closeZip();
    }
  }

  /**
   * Close errors are printed and reported as false rather than thrown, and both callers ignore the
   * result.
   */
  private boolean closeZip() {

    boolean success = false;

    if (isZip()) {
      try {
        _zipRootIDir.getJarFile().close();
        success = true;
      } catch (IOException e) {
        System.out.println(e.getMessage());
        success = false;
      }

    }
    return success;
  }

  /**
   * Closes the current jar handle and builds a new root from the old root's toJavaFile(), then
   * clears caches. For a module at folder "base" in the zip, moduleRelPath is "base" and
   * _moduleIDir becomes newRoot.dir("base"). When the module is the root itself, the path is null
   * and the new root is used.
   */
  private void openZip() {
    if (isZip()) {
      JarFileDirectoryImpl oldRoot = _zipRootIDir;
      String moduleRelPath = _moduleIDir == oldRoot ? null : oldRoot.relativePath(_moduleIDir);
      closeZip();
      _zipRootIDir = new JarFileDirectoryImpl(_zipRootIDir.toJavaFile());
      _zipRootIDir.clearCaches();
      _moduleIDir = moduleRelPath == null ? _zipRootIDir : _zipRootIDir.dir(moduleRelPath);
    }
  }

  /**
   * Get IDirectory module for this locModule.
   *
   * @return
   */
  public IDirectory getModuleIDirectory() {
    return _moduleIDir;
  }

  public IFile getFile(String relativePath) {
    return _moduleIDir.file(relativePath);
  }

  public boolean hasFile(String relativePath) {
    return _moduleIDir.file(relativePath).exists();
  }

  public boolean hasFile(IFile file) {
    if (file.exists()
        && file.isDescendantOf(_moduleIDir)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isZip() {
    return _isZip;
  }

  /**
   * Returns the internal list itself, so changes by callers affect isOOTB and zip handling.
   */
  public List<ModuleBase> getReferenceModules() {
    return _referenceModules;
  }

  /**
   * Null entries are skipped. Duplicates are not checked and are added again.
   */
  public void addReferenceModule(ModuleBase... refModules) {
    for (ModuleBase refModule : refModules) {
      if (refModule != null) {
        _referenceModules.add(refModule);
      }
    }
  }

}
