/*
 * Pairs an earlier and a later version of one config file, either of which may be absent, and
 * classifies the change between them. Both present and equal ignoring formatting gives NONE, and
 * both present but different gives EDIT. Only the old file present gives DELETE; only the new file
 * present gives ADD. The action is computed with the first MergeableDecider passed and cached, so
 * later calls return it whatever decider they pass. Equality compares the two ConfigFile ends,
 * which themselves compare by resolved file.
 */
package com.elnovio.tools.upgrade2.merge;

import gw.pl.util.Assert;

import net.sf.cotta.TPath;

import org.apache.commons.lang.ObjectUtils;

public class ConfigFileChange {
  private final TPath _relPath;
  private final ConfigFile _oldFile;
  private final ConfigFile _newFile;

  public enum Action { EDIT, ADD, DELETE, NONE }
  private Action _action = null;

  public ConfigFileChange(ConfigFile oldFile, ConfigFile newFile) {
    _oldFile = oldFile;
    _newFile = newFile;

    // Assert.check receives null when the two relative paths match and the mismatch message when
    // they differ.
    if (oldFile != null && newFile != null) {
      Assert.check(oldFile.getRelativePath().equals(newFile.getRelativePath())
          ? null
          : "oldFile and newFile have different relative paths");
      _relPath = oldFile.getRelativePath();
    } else if (oldFile != null) {
      _relPath = oldFile.getRelativePath();
    } else if (newFile != null) {
      _relPath = newFile.getRelativePath();
    } else {
      // At least one side must exist, which guarantees that _relPath is always set.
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

  public Action getAction(MergeableDecider mergeableDecider) {
    if (_action == null) {
      if (_oldFile != null && _newFile != null) {
        _action = mergeableDecider.filesEqualIgnoreFormatting(_oldFile.getFile(), _newFile.getFile())
            ? Action.NONE
            : Action.EDIT;
      } else if (_newFile == null){
        _action = Action.DELETE;
      } else if (_oldFile == null){
        _action = Action.ADD;
      }
    }
    return _action;
  }

  @Override
  public String toString() {
    // A missing side prints as "none"; for example, an added file shows as "none ==> " followed by
    // the new file's path.
    String str = _oldFile == null ? "none" : _oldFile.getFile().toPath().toPathString();
    str = str + " ==> ";
    str = str + (_newFile == null ? "none" : _newFile.getFile().toPath().toPathString());
    return str;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) { return false; }
    else if (o == this) { return true; }
    else if (o instanceof ConfigFileChange) {
      ConfigFileChange that = (ConfigFileChange) o;
      return ObjectUtils.equals(this._oldFile, that.getOldFile())
          && ObjectUtils.equals(this._newFile, that.getNewFile());
    }
    throw new IllegalArgumentException("object must be a " + ConfigFileChange.class.getSimpleName() + " (was a " + o.getClass() + ")");
  }

  @Override
  public int hashCode() {
    int hashCode = 1;

    // Combines both ends with the usual 31 multiplier, with a null end contributing 0, so it
    // agrees with equals.
    hashCode = 31 * hashCode + (_oldFile == null ? 0 : _oldFile.hashCode());
    hashCode = 31 * hashCode + (_newFile == null ? 0 : _newFile.hashCode());

    return hashCode;
  }
}
