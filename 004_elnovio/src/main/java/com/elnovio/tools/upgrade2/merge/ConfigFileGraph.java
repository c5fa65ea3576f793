/*
 * Gathers, under one relative path, every copy of a config file found across the old and new base
 * modules and the old and new customer module. Base copies accumulate in lists in the order added,
 * and the first of each list is the visible one. The visible copies build the base change (old to
 * new base) and the customer change (old base to old customer copy). The relative path is fixed by
 * the first existing file added, and every query first requires that one was added.
 * doAutomatableChanges may delete the old customer copy and clear it, which alters the changes
 * reported afterward.
 */
package com.elnovio.tools.upgrade2.merge;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class ConfigFileGraph {
    private TPath _relPath = null;
    private ConfigFile _oldCustomerFile = null;
    private ConfigFile _newCustomerFile = null;
    private List<ConfigFile> _oldFiles = new ArrayList<ConfigFile>(1);
    private List<ConfigFile> _newFiles = new ArrayList<ConfigFile>(1);
    
    
    ConfigFileGraph() {
        // package-private (created by ConfigMergeList)
    }
    
    
    public void addConfigFile(ConfigFile file) {
        // Null or missing files are ignored entirely, so they neither set the relative path nor
        // take a role; a later customer file of the same role replaces the earlier one.
        if (file != null && file.getFile().exists()) {
            switch (file.getType()) {
            case NEW:
                _newFiles.add(file);
                break;
            case OLD:
                _oldFiles.add(file);
                break;
            case NEWCUST:
                _newCustomerFile = file;
                break;
            case OLDCUST:
                _oldCustomerFile = file;
                break;
            default:
                throw new IllegalArgumentException("unknown " + ConfigFile.Type.class.getName() +
                                                   ": " + file.getType());
            }
            if (_relPath == null) {
                _relPath = file.getRelativePath();
            } else {
                Assert.check(_relPath.equals(file.getRelativePath())
                        ? null : "relative path mismatch with a graph");
            }
        }
    }
    
    public TPath getRelativePath() {
        checkRelPath();
        return _relPath;
    }
    
    public ConfigFileChange getVisibleCustChange() {
        checkRelPath();
        if (_oldCustomerFile != null) {
            // The old side is the first old base copy and may be null, which makes the change an
            // ADD.
            return new ConfigFileChange(getFirst(_oldFiles), _oldCustomerFile);
        } else {
            return null;
        }
    }
    
    public ConfigFileChange getVisibleGWChange() {
        checkRelPath();
        ConfigFile oldFile = getFirst(_oldFiles);
        ConfigFile newFile = getFirst(_newFiles);
        if (oldFile == null && newFile == null) {
            return null;
        } else {
            return new ConfigFileChange(oldFile, newFile);
        }
    }
    
    public ConfigFile getNewCustomerFile() {
        checkRelPath();
        return _newCustomerFile;
    }
    
    public void doAutomatableChanges() {
        checkRelPath();
        maybeDeleteFileInCustomerModule();
    }

    private void maybeDeleteFileInCustomerModule() {
        ConfigFileChange visibleCustChange = getVisibleCustChange();
        ConfigFileChange visibleGWChange = getVisibleGWChange();
        if (visibleCustChange == null || visibleGWChange == null) {
            // if the base module (or custom module) doesn't have this file, no auto-deletion
            return;
        }
        // Worked case: the old customer copy equals the first old base copy, so the customer
        // change is NONE and the copy is redundant. For EDIT with EDIT, or ADD with ADD, the copy
        // is deleted only if it already matches the new base file.
        boolean delete = false;
        if (visibleCustChange.getAction() == ConfigFileChange.Action.NONE) {
            delete = true;
        } else if ((visibleCustChange.getAction() == ConfigFileChange.Action.EDIT &&
                    visibleGWChange.getAction() == ConfigFileChange.Action.EDIT) ||
                   (visibleCustChange.getAction() == ConfigFileChange.Action.ADD &&
                    visibleGWChange.getAction() == ConfigFileChange.Action.ADD)) {
            // if the succeeding custom module's file is the same as the succeeding base module's file
            delete = FileCompareUtil.filesEqual(visibleCustChange.getNewFile().getFile(),
                                                visibleGWChange.getNewFile().getFile());
        }
        // don't delete grs files
        if (visibleCustChange.getNewFile().getFile().extname().equals("grs")) {
            delete = false;
        }
        if (delete) {
            // keep files whose config resource key is a single-directory key
            String path = _relPath.pathFrom(TPath.parse("./config")).toPathString();
            ConfigResourceKey key = ConfigResourceKey.getByPath(path);
            if (!(key instanceof SingleDirKey)) {
                deleteCustomerFile();
            }
        }
    }
    
    private void deleteCustomerFile() {
        UpgraderLogger.debug("deleting redundant customer file: " + _oldCustomerFile.getFile().toPath());
        try {
            _oldCustomerFile.getFile().delete();
            // Clearing the field only on success makes later getVisibleCustChange calls return
            // null, so the file drops out of the customer side; after a failed delete the graph
            // still reports it.
            _oldCustomerFile = null;
        } catch (TIoException e) {
            UpgraderLogger.error("could not delete customer file: " + _oldCustomerFile.getFile().toPath());
        }
    }

    private void checkRelPath() {
        if (_relPath == null) {
            throw new IllegalStateException("no files have been added to this graph");
        }
    }
    
    private ConfigFile getFirst(List<ConfigFile> list) {
        return list.isEmpty() ? null : list.get(0);
    }
    
}
