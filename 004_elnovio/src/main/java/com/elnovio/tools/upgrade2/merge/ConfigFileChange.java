/*
 * Pairs an old and a new version of one config file, either of which may be absent, and classifies
 * the step between them as add, delete, edit or none. The classification is computed on the first
 * getAction call and then cached, so later changes to the files on disk are not reflected in it.
 */
package com.elnovio.tools.upgrade2.merge;

import com.elnovio.util.Assert;

import net.sf.cotta.TPath;

import org.apache.commons.lang.ObjectUtils;

public class ConfigFileChange {
    private final TPath _relPath;
    private final ConfigFile _oldFile;
    private final ConfigFile _newFile;
    private Action _action = null;
    
    
    public enum Action {
        EDIT,
        ADD,
        DELETE,
        NONE
    }
    
    
    public ConfigFileChange(ConfigFile oldFile, ConfigFile newFile) {
        _oldFile = oldFile;
        _newFile = newFile;
        // With both sides present the relative paths must agree; Assert.check is handed null when
        // they do and a message when they differ.
        if (oldFile != null && newFile != null) {
            Assert.check(oldFile.getRelativePath().equals(newFile.getRelativePath())
                    ? null : "oldFile and newFile have different relative paths");
            _relPath = oldFile.getRelativePath();
        } else if (oldFile != null) {
            _relPath = oldFile.getRelativePath();
        } else if (newFile != null) {
            _relPath = newFile.getRelativePath();
        } else {
            throw new IllegalArgumentException("oldFile and newFile cannot both be null");
        }
    }
    
    public TPath getRelativePath() {
        return _relPath;
    }
    
    public ConfigFile getOldFile() {
        return _oldFile;
    }
    
    public ConfigFile getNewFile() {
        return _newFile;
    }
    
    public Action getAction() {
        // Both sides null cannot reach here because the constructor rejects that case; equal
        // contents yield NONE and differing contents yield EDIT.
        if (_action == null) {
            if (_oldFile != null && _newFile != null) {
                _action = FileCompareUtil.filesEqual(_oldFile.getFile(), _newFile.getFile())
                        ? Action.NONE : Action.EDIT;
            } else if (_newFile == null) {
                _action = Action.DELETE;
            } else if (_oldFile == null) {
                _action = Action.ADD;
            }
        }
        return _action;
    }
    
    /**
     * Shows each side as its full path, or "none" when absent, joined by an arrow.
     */
    public String toString() {
        String str = _oldFile == null ? "none" : _oldFile.getFile().toPath().toPathString();
        str += " ==> ";
        str += _newFile == null ? "none" : _newFile.getFile().toPath().toPathString();
        return str;
    }
    
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o instanceof ConfigFileChange) {
            ConfigFileChange that = (ConfigFileChange) o;
            return ObjectUtils.equals(_oldFile, that.getOldFile())
                && ObjectUtils.equals(_newFile, that.getNewFile());
        }
        // As in ConfigFile, any non-null object of another type throws rather than comparing
        // unequal.
        throw new IllegalArgumentException("object must be a " + ConfigFileChange.class.getSimpleName() +
                                           " (was a " + o.getClass() + ")");
    }
    
    public int hashCode() {
        int hashCode = 1;
        // Same 31-based mixing as List.hashCode; with both sides null the result is 31 * (31 * 1 +
        // 0) + 0 = 961.
        hashCode = 31 * hashCode + (_oldFile == null ? 0 : _oldFile.hashCode());
        hashCode = 31 * hashCode + (_newFile == null ? 0 : _newFile.hashCode());
        return hashCode;
    }
    
}
