/*
 * Snapshot of one config path for merging: up to four files (old and new base, old and new
 * customer) and a status. The status depends on which of the files exist and whether the base
 * files differ. It is fixed at construction, so later changes to the new customer file through the
 * setters or the delete and copy helpers do not update it. Acceptance is a plain flag for callers
 * to set.
 */
package com.elnovio.tools.upgrade2.merge;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class MergeFileInfo {
    private final TPath _relativePath;
    private TFile _oldBaseFile = null;
    private TFile _oldCustFile = null;
    private TFile _newBaseFile = null;
    private TFile _newCustFile = null;
    private final MergeFileStatus _status;
    
    boolean _accepted = false;
    
    
    /**
     * Builds an entry directly from files; with no decider the mergeability check is skipped, and
     * a null relPath leaves the relative path null.
     */
    public MergeFileInfo(String relPath, TFile oldFile, TFile newFile, TFile oldCustFile, TFile newCustFile) {
        _relativePath = relPath != null ? TPath.parse(relPath) : null;
        _oldBaseFile = oldFile;
        _newBaseFile = newFile;
        _oldCustFile = oldCustFile;
        _newCustFile = newCustFile;
        _status = calcStatus(null);
    }
    
    public MergeFileInfo(ConfigFileGraph graph, MergeableDecider mergeableDecider) {
        // Reads the graph's current customer file, so any doAutomatableChanges deletions must
        // already have run. Base files come from the visible base change; when there is none, the
        // customer change's old side stands in as the old base.
        _relativePath = graph.getRelativePath();
        ConfigFileChange visibleGWChange = graph.getVisibleGWChange();
        ConfigFileChange visibleCustChange = graph.getVisibleCustChange();
        if (visibleGWChange != null) {
            _oldBaseFile = file(visibleGWChange.getOldFile());
            _newBaseFile = file(visibleGWChange.getNewFile());
        }
        if (visibleCustChange != null) {
            if (_oldBaseFile == null) {
                _oldBaseFile = file(visibleCustChange.getOldFile());
            }
            _oldCustFile = file(visibleCustChange.getNewFile());
        }
        _newCustFile = graph.getNewCustomerFile() != null ? graph.getNewCustomerFile().getFile() : null;
        _status = calcStatus(mergeableDecider);
    }
    
    
    public TPath getRelativePath() {
        return _relativePath;
    }
    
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
    
    public void setNewCustFile(TFile newCustFile) {
        _newCustFile = newCustFile;
    }
    
    public void setAccepted(boolean accepted) {
        _accepted = accepted;
    }

    
    /**
     * Requires a new customer file to be set. The field is cleared even when deletion fails, and
     * only the error is logged.
     */
    public void deleteNewCustomerFile() {
        try {
            getNewCustFile().delete();
        } catch (TIoException e) {
            UpgraderLogger.error(e.toString());
        }
        setNewCustFile(null);
    }
    
    public void copyToNewCustomerModule(TFile appResult, TDirectory newCustomerModule) {
        try {
            // The field is set before copying, so after a failed copy it names the target path
            // even though nothing may have been written there.
            setNewCustFile(newCustomerModule.file(getRelativePath()));
            appResult.copyTo(_newCustFile);
        } catch (TIoException e) {
            UpgraderLogger.error(e.toString());
        }
    }
    
    
    /**
     * The unmergeable check comes first and overrides everything else. Otherwise the presence of
     * the old customer, old base and new base files picks the case, with contents compared only
     * when both base files exist; the new customer file plays no part. Example: old customer and
     * old base present but new base gone gives EDIT_DELETE, and no customer file with identical
     * base files gives NO_CHANGE.
     */
    private MergeFileStatus calcStatus(MergeableDecider mergeableDecider) {
        if (mergeableDecider != null && !mergeableDecider.isPathMergeable(getRelativePath())) {
            return MergeFileStatus.Unmergeable;
        }
        if (_oldCustFile == null) {
            if (_oldBaseFile == null) {
                if (_newBaseFile == null) {
                    return MergeFileStatus.NO_CHANGE;
                }
                return MergeFileStatus.GW_ADD;
            } else {
                if (_newBaseFile == null) {
                    return MergeFileStatus.GW_DELETE;
                }
                if (FileCompareUtil.filesEqual(_oldBaseFile, _newBaseFile)) {
                    return MergeFileStatus.NO_CHANGE;
                }
                return MergeFileStatus.GW_EDIT;
            }
        } else {
            if (_oldBaseFile == null) {
                if (_newBaseFile == null) {
                    return MergeFileStatus.CUSTOMER_ADD;
                }
                return MergeFileStatus.BOTH_ADD;
            } else {
                if (_newBaseFile == null) {
                    return MergeFileStatus.EDIT_DELETE;
                }
                if (FileCompareUtil.filesEqual(_oldBaseFile, _newBaseFile)) {
                    return MergeFileStatus.CUSTOMER_EDIT;
                }
                return MergeFileStatus.BOTH_EDIT;
            }
        }
    }
    
    private TFile file(ConfigFile cf) {
        return cf != null ? cf.getFile() : null;
    }
    
}
