/*
 * Runs a three-way merge of display-key properties files and writes the outcome back to disk.
 * execute loads the base, module and new files and hands them to a PropertiesMerger. If the merge
 * and all loads report no error, it writes the merger's aligned new properties to the staging file
 * and its aligned old properties to the module file. Only when both writes succeed does it record
 * a merge step. The public getters read the same merger instance, so what they return follows from
 * the merge that execute runs.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.PropertyMergeResult;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.change.ThreeWayDiffResult;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeHandlerBase;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveAction;

import gw.fs.IFile;
import gw.pl.io.BOMAwareInputStream;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;
import java.util.Set;

public class DisplayKeyIntelligentMergeHandler extends UpgradeHandlerBase {

  private PropertiesMerger _merger;

  public DisplayKeyIntelligentMergeHandler(IFile baseFile, IFile stagingFile, IFile moduleFile, IFile newFile) {
    setBaseFile(baseFile);
    setStagingFile(stagingFile);
    setModuleFile(moduleFile);
    setNewFile(newFile);
    // The conflict-resolution setting is read from the installer context once, when the handler is
    // built.
    _merger = new PropertiesMerger(ModuleInstallerContext.getResolveConflicts());
  }

  @Override
  public Result execute() {
    PropertyMergeResult _mergeResult = null;
    try {
      // Argument order is base, module, new; this is the three-way input the merger expects, so
      // swapping two would misclassify every key.
      _mergeResult = _merger.merge(loadProperties(_baseFile), loadProperties(_moduleFile), loadProperties(_newFile));
      _result.getErrors().addAll(_mergeResult.getErrors());
    } catch (IOException e) {
      _result.addError(e.getMessage(), e);
    }

    // Any load failure or merge error skips both writes, leaving staging and module files
    // untouched.
    if (!_result.hasError()) {
      try (Writer w = FileUtil.getFileWriter(_stagingFile.toJavaFile())) {
        _merger.getAlignedNewProperties().store(w, null);
        _result.addStep(ChangeStep.overwrite(_stagingFile));
      } catch (IOException e) {
        _result.addError(_stagingFile, e.getMessage(), e);
      }

      // The module write is attempted even if the staging write failed, and each failure is
      // recorded against its own file.
      try (Writer w2 = FileUtil.getFileWriter(_moduleFile.toJavaFile())) {
        _merger.getAlignedOldProperties().store(w2, null);
        _result.addStep(ChangeStep.overwrite(_moduleFile));
      } catch (IOException e) {
        _result.addError(_moduleFile, e.getMessage(), e);
      }

      // Rechecked because either write may have added an error; the merge step is recorded only
      // when both files were written.
      if (!_result.hasError()) {
        ChangeStep _majorMergeStep = ChangeStep.merge(_newFile, _moduleFile);
        // Sub-steps are attached only when the merger produced some, so an empty list is never
        // set.
        if (_mergeResult.getSteps().size() > 0) {
          _majorMergeStep.setMergeSteps(_mergeResult.getSteps());
        }
        _result.addStep(_majorMergeStep);
      }
    }

    return _result;
  }

  private Properties loadProperties(IFile file) throws IOException {
    Properties prop = new Properties();
    // The BOM is stripped before decoding; otherwise its character would become part of the first
    // key read.
    try (InputStream in = new BOMAwareInputStream(file.openInputStream()).removeBOM();
         Reader r = StreamUtil.getInputStreamReader(in)) {
      prop.load(r);
    }
    return prop;
  }

  public Set<Object> getSetByResult(ThreeWayDiffResult result) {
    // The raw cast lets the merger's per-result collection be returned as a set of keys.
    return (Set) _merger.getResultSets().get(result);
  }

  public MapDifference<Object, Object> getConflicts() {
    // Guava's Maps.difference splits the two aligned sets into keys only in one, equal entries and
    // entries whose values differ.
    return Maps.difference(_merger.getAlignedOldProperties(), _merger.getAlignedNewProperties());
  }

  public void overrideResolvers(ResolveAction action) {
    _merger.setResolvers(action);
  }

  public Properties getAlignedOldProperties() {
    return _merger.getAlignedOldProperties();
  }

  public Properties getAlignedNewProperties() {
    return _merger.getAlignedNewProperties();
  }

}
