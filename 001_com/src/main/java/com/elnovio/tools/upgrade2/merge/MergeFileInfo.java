package com.elnovio.tools.upgrade2.merge;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

/**
 * Encapsulates a file and its possible change types.
 */
public class MergeFileInfo {

  /**
   * The two paths differ only for preprocessed (special) files, whose target path comes from the
   * decider.
   */
  private final TPath _relativePath;
  private final TPath _targetRelativePath;
  private final MergeableDecider _mergeableDecider;

  // whether the user accepted the changes in the merge tool
  boolean _accepted = false;

  private TFile _oldBaseFile = null;
  private TFile _oldCustFile = null;
  private TFile _newBaseFile = null;
  private TFile _newCustFile = null;

  private boolean _preProcessed;
  /**
   * Pointing at itself means there is no separate target; setNewCustFile forwards to the target
   * only when this differs.
   */
  private MergeFileInfo _targetInfo = this;

  private MergeFileStatus _status;

  private boolean _newCustFileModified;

  public MergeFileInfo(String relPath, TFile oldFile, TFile newFile, TFile oldCustFile, TFile newCustFile, MergeableDecider mergeableDecider, boolean insideOverriddenSingleDir) {
    _mergeableDecider = mergeableDecider;
    _preProcessed = false;
    _relativePath = relPath != null ? TPath.parse(relPath) : null;
    _targetRelativePath = _relativePath;
    _oldBaseFile     = oldFile;
    _newBaseFile     = newFile;
    _oldCustFile     = oldCustFile;
    // Must come after the base files are set, since the modified flag compares against
    // _newBaseFile; status is computed last for the same reason.
    setNewCustFile(newCustFile);
    _status = calcStatus(insideOverriddenSingleDir);
  }

  public MergeFileInfo(ConfigFileGraph graph, MergeableDecider mergeableDecider) {
    _mergeableDecider = mergeableDecider;
    _relativePath = graph.getRelativePath();
    // Needs _relativePath already set, as calPreProcessed reads it.
    _preProcessed = calPreProcessed(mergeableDecider);
    _targetRelativePath = _preProcessed ? mergeableDecider.specialToTargetPath(graph.getRelativePath()) : _relativePath;
    ConfigFileChange visibleGWChange = graph.getVisibleGWChange();
    ConfigFileChange visibleCustChange = graph.getVisibleCustChange();
    if (visibleGWChange != null) {
      _oldBaseFile     = file(visibleGWChange.getOldFile());
      _newBaseFile     = file(visibleGWChange.getNewFile());
    }
    if (visibleCustChange != null) {
      // With no visible GW change, the old base falls back to the old side of the customer change.
      if (_oldBaseFile == null) {
        _oldBaseFile = file(visibleCustChange.getOldFile());
      }
      _oldCustFile     = file(visibleCustChange.getNewFile());
    }
    TFile newCustFile;
    if (_preProcessed) {
      // we do not track NEWCUST files for specials, so calculate these after grouping (see getMergeFilesInternal()).
      newCustFile = null;
    } else  {
      newCustFile = graph.getNewCustomerFile() != null ? graph.getNewCustomerFile().getFile() : null;
    }
    setNewCustFile(newCustFile);
    _status = calcStatus(graph.isInsideOverriddenSingleDir());
  }

  public MergeableDecider getMergeableDecider() {
    return _mergeableDecider;
  }

  public TPath getRelativePath() {
    return _relativePath;
  }

  public TPath getTargetRelativePath() {
    return _targetRelativePath;
  }

  /**
   * Throws NullPointerException when built with a null relPath.
   */
  public String getName() {
    return _relativePath.lastElementName();
  }

  public boolean isAccepted() {
    return _accepted;
  }

  public TFile getOldBaseFile() {
    return _oldBaseFile;
  }

  public TFile getOldCustFile() {
    return _oldCustFile;
  }

  public TFile getNewBaseFile() {
    return _newBaseFile;
  }

  public TFile getNewCustFile() {
    return _newCustFile;
  }

  public MergeFileStatus getStatus() {
    return _status;
  }

  public boolean isPreProcessed() {
    return _preProcessed;
  }

  /**
   * Takes over the target's new customer file and modified flag and marks the target Unmergeable;
   * this info's own status is not recomputed.
   */
  public void setTargetInfo(MergeFileInfo targetInfo) {
    _targetInfo = targetInfo;
    _newCustFile = _targetInfo.getNewCustFile();
    _newCustFileModified = _targetInfo.isNewCustFileModified();
    // the target is (or will be) merged, so this info while present is now Unmergeable
    targetInfo._status = MergeFileStatus.Unmergeable;
  }

  /**
   * When linked to a target, the target recomputes its flag and this info copies it. Otherwise the
   * file counts as modified whenever it differs from the new base, including when exactly one of
   * them is null.
   */
  public void setNewCustFile(TFile newCustFile) {
    _newCustFile = newCustFile;
    if (_targetInfo != this) {
      // if this is a preprocessed file, we don't wish to have the new cust file, instead it's the target. Pass on
      // the "new cust file" information to the target
      _targetInfo.setNewCustFile(_newCustFile);
      // make sure we always get whether the nc file is modified from the target
      _newCustFileModified = _targetInfo.isNewCustFileModified();
    } else {
      _newCustFileModified = !filesEqualIgnoreName(_newBaseFile, _newCustFile);
    }
  }

  /**
   * The same reference, including both null, counts as equal without calling the decider.
   */
  private boolean filesEqualIgnoreName(TFile f1, TFile f2) {
    return f1 == f2 || (f1 != null && f2 != null && _mergeableDecider.filesEqual(f1, f2));
  }

  public void setAccepted( boolean accepted ) {
    _accepted = accepted;
  }

  public boolean isNewCustFileModified() {
    return _newCustFileModified;
  }

  /**
   * Writes at the target path. It restores the target's new base content, or deletes the file when
   * there is none. I/O errors are only logged, and the new customer file is still updated
   * afterwards.
   */
  public void deleteNewCustomerFile(TDirectory newCustomerModule) {
    TFile newCustFile = newCustomerModule.file(getTargetRelativePath());
    try {
      TFile newBaseFile = _targetInfo.getNewBaseFile();
      if (newBaseFile != null) {
        newBaseFile.copyTo(newCustFile);
      } else {
        newCustFile.delete();
        newCustFile = null;
      }
    } catch (TIoException e) {
      UpgraderLogger.error(e.toString());
    }
    setNewCustFile(newCustFile);
  }

  /**
   * A null result means the file is removed from the new customer module.
   */
  public void copyToNewCustomerModule(TFile appResult, TDirectory newCustomerModule) throws TIoException {
    TFile newCustFile = newCustomerModule.file(getTargetRelativePath());
    if (appResult != null) {
      appResult.copyTo(newCustFile);
      setNewCustFile(newCustFile);
    } else {
      deleteIfExist(newCustFile);
      setNewCustFile(null);
    }
  }

  private void deleteIfExist(TFile file) throws TIoException {
    if (file.exists()) {
      file.delete();
    }
  }

  private boolean calPreProcessed(MergeableDecider mergeableDecider) {
    return mergeableDecider != null && mergeableDecider.isPathSpecial(getRelativePath());
  }

  /**
   * Unmergeable paths are decided before any file is compared. A customer change means an old
   * customer file that differs from the old base, or that has no old base. Outside an overridden
   * single dir, a missing old customer file is treated as untouched, so the result depends only on
   * the base files.
   */
  private MergeFileStatus calcStatus(boolean insideOverriddenSingleDir) {
    if( !_mergeableDecider.isPathMergeable(getRelativePath()) ) {
      return MergeFileStatus.Unmergeable;
    }

    boolean customerCopiedFileButNotModified = _oldBaseFile != null && _oldCustFile != null &&
        _mergeableDecider.filesEqual(_oldBaseFile, _oldCustFile);
    boolean customerModified = _oldCustFile != null && ! customerCopiedFileButNotModified;
    if( customerModified ) {
      // customer modified the file
      if( _oldBaseFile == null ) {
        if( _newBaseFile == null ) {
          // only the customer added the file
          return MergeFileStatus.CUSTOMER_ADD;
        } else {
          // g new, c new
          return MergeFileStatus.BOTH_ADD;
        }
      } else if( _newBaseFile == null ) {
        // g removed, c modified
        return MergeFileStatus.EDIT_DELETE;
      } else if( _mergeableDecider.filesEqualIgnoreFormatting(_oldBaseFile, _newBaseFile) ) {
        // customer modified a file that g did not change
        return MergeFileStatus.CUSTOMER_EDIT;
      } else {
        return MergeFileStatus.BOTH_EDIT;
      }
    } else if( _oldBaseFile == null ) {
      // customer didn't modify the file and there was no old g file
      if( _newBaseFile == null ) {
        // customer didn't copy file and g didn't add it so this file is uninteresting
        return MergeFileStatus.NO_CHANGE;
      } else {
        // g added this file
        return MergeFileStatus.GW_ADD;
      }
    } else if( _newBaseFile == null ) {
      // g delete file, customer didn't modify it
      return MergeFileStatus.GW_DELETE;
    }
    else if( _oldCustFile == null && insideOverriddenSingleDir
        && _mergeableDecider.filesEqualIgnoreFormatting(_oldBaseFile,_newBaseFile) ) {
      // customer deleted a file, but we should just delete it for the new app too
      return MergeFileStatus.CUSTOMER_DELETE;
    } else if( _oldCustFile == null && insideOverriddenSingleDir) {
      // customer deleted a file, but g edited it
      return MergeFileStatus.EDIT_DELETE;
    }
    else if( _mergeableDecider.filesEqualIgnoreFormatting( _oldBaseFile, _newBaseFile ) ) {
      // g didn't modify it and customer didn't modify it
      return MergeFileStatus.NO_CHANGE;
    } else {
      // g modified file and customer didn't modify it
      return MergeFileStatus.GW_EDIT;
    }
  }

  private TFile file(ConfigFile cf) {
    return cf != null ? cf.getFile() : null;
  }

}
