/*
 * Base class for upgrade steps that three-way merge a filtered set of module files. execute
 * collects the files that pass _filter from four trees: the base module read from the installer
 * zip, the installed module under modules/, the new module and the staging directory. It groups
 * them by relative path. For each path it compares base, current and new, then runs the handler
 * that the subclass's getHandlerFromFactory returns. Subclasses must set _filter before execute
 * runs. Every handler's result is merged into this step's result.
 */
package com.elnovio.tools.locale.module.step.upgrade;

import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.InstallType;
import com.elnovio.tools.locale.module.util.IResourceFilter;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMergeProperties extends UpgradeBaseStep
{
  protected String[] _includeFiles;
  protected String[] _excludeFiles;
  protected IResourceFilter _filter;

  /**
   * Each index is the slot that version takes in the four-element array kept for each relative
   * path.
   */
  private enum FileVersionType {
    baseModule(0),
    currentModule(1),
    newModule(2),
    stagingModule(3);

    private int _index;

    public int getIndex() {
      return _index;
    }
    FileVersionType(int val) {
      _index = val;
    }
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @Override
  public Result execute() {
    IDirectory rootDirectory = ModuleInstallerContext.getRootDirectory();
    LocalizedModule newModule = ModuleInstallerContext.getLocalizedModule();
    String moduleName = newModule.getName();
    // The base module is read straight from the installer zip. Its zips are closed only after
    // processFile, because the handlers read base files during the merge.
    JarFileDirectoryImpl baseModuleDirectory = new JarFileDirectoryImpl((ModuleInstallerContext.getInstallerZipFile()).toJavaFile());
    LocalizedModule baseModule = new LocalizedModule(baseModuleDirectory, InstallType.UPGRADE);
    // New and base files sit under a subdirectory named after the module. Staging is used at its
    // root, and current is modules/<name> under the project root.
    IDirectory newModuleIDir = newModule.getModuleIDirectory().dir(moduleName);
    IDirectory baseModuleIDir = baseModule.getModuleIDirectory().dir(moduleName);
    IDirectory stagingModuleIDir = ModuleInstallerContext.getStagingDirectory();
    IDirectory currentModuleIDir = rootDirectory.dir("modules").dir(moduleName);

    List<IFile> newFileList = ModuleInstallerUtil.getFileChildren(newModuleIDir, _filter);
    List<IFile> baseFileList = ModuleInstallerUtil.getFileChildren(baseModuleIDir, _filter);
    List<IFile> stagingFileList = ModuleInstallerUtil.getFileChildren(stagingModuleIDir, _filter);
    List<IFile> currentFileList = ModuleInstallerUtil.getFileChildren(currentModuleIDir, _filter);

    processFile(newFileList, baseFileList, currentFileList, stagingFileList, baseModuleIDir, newModuleIDir, currentModuleIDir, stagingModuleIDir);
    baseModule.closeAllZips();

    return _result;
  }

  private void processFile(List<IFile> newList, List<IFile> baseList, List<IFile>currentList, List<IFile>stagingFileList, IDirectory baseModule, IDirectory newModule, IDirectory currentModule, IDirectory stagingModule) {
    Map<String, IFile[]> allSet = new HashMap<>();

    addToAllSet(allSet, baseList, FileVersionType.baseModule, baseModule);
    addToAllSet(allSet, currentList, FileVersionType.currentModule, currentModule);
    addToAllSet(allSet, newList, FileVersionType.newModule, newModule);
    addToAllSet(allSet, stagingFileList, FileVersionType.stagingModule, stagingModule);

    for(Map.Entry<String, IFile[]> entryFile : allSet.entrySet()) {
      try {
        String _relPath = entryFile.getKey();
        IFile[] _files = entryFile.getValue();
        IFile baseFile = _files[FileVersionType.baseModule.getIndex()];
        IFile moduleFile = _files[FileVersionType.currentModule.getIndex()];
        IFile newFile = _files[FileVersionType.newModule.getIndex()];
        IFile stagingFile = _files[FileVersionType.stagingModule.getIndex()];

        // A version missing from one tree is replaced by a handle to the same relative path in
        // that tree. For example, a file present only in new still gets base, current and staging
        // handles, which may not exist on disk.
        if (baseFile == null) {
          baseFile = baseModule.file(_relPath);
        }
        if(moduleFile == null) {
          moduleFile = currentModule.file(_relPath);
        }
        if(newFile == null) {
          newFile = newModule.file(_relPath);
        }
        if(stagingFile == null) {
          stagingFile = stagingModule.file(_relPath);
        }

        ThreeWayDiffResult result = compare(baseFile, moduleFile, newFile);
        UpgradeHandler handler = getHandlerFromFactory(result, baseFile, moduleFile, newFile, stagingFile);
        // A failure on one file is printed and added to the result. Other files still merge.
        Result handlerResult = handler.execute();
        _result.addWith(handlerResult);
      } catch (Exception e) {
        e.printStackTrace();
        _result.addError(e.getMessage(), e);
      }
    }
  }


  /**
   * Keys are paths relative to each tree's root, so the same file from different trees lands in
   * one array. For example, x/display.properties under base and under staging share a key. A later
   * file with the same key overwrites only its own slot.
   */
  private void addToAllSet(Map<String, IFile[]> allSet, List<IFile> fileList, FileVersionType fileVersionType, IDirectory rootDir) {
    String _relPath = "";

    for (IFile file : fileList) {
      _relPath = rootDir.relativePath(file);

      if(allSet.containsKey(_relPath)) {
        allSet.get(_relPath)[fileVersionType.getIndex()] = file;
      } else {
        IFile[] _files = new IFile[4];
        _files[fileVersionType.getIndex()] = file;
        allSet.put(_relPath, _files);
      }
    }
  }

  /**
   * Returns the handler that applies one file's merge for the given diff outcome. It is called
   * once for each distinct relative path.
   */
  abstract protected UpgradeHandler getHandlerFromFactory(ThreeWayDiffResult result, IFile baseFile, IFile moduleFile, IFile newFile, IFile stagingFile);
}
