/*
 * Collects, for one config path relative to its module, the existing base files (old and new) and
 * customer files (old and new), and performs the merge steps that need no human. addConfigFile
 * sorts each file into its slot by type and fixes the graph's relative path from the first one;
 * the other public methods, apart from isInsideOverriddenSingleDir, throw until a file has been
 * added. Two changes are derived: the customer's, from the first old base file to the old customer
 * file, and the base's, from the first old to the first new base file. doAutomatableChanges
 * compares these changes to decide whether to delete the old customer file.
 */
package com.elnovio.tools.upgrade2.merge;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class ConfigFileGraph {
  private TPath _relPath = null;

  private ConfigFile _oldCustomerFile = null;
  private ConfigFile _newCustomerFile = null;
  /**
   * Only the first entry of each list is read, through getFirst.
   */
  private List<ConfigFile> _oldFiles = new ArrayList<ConfigFile>(1);
  private List<ConfigFile> _newFiles = new ArrayList<ConfigFile>(1);
  private final boolean _insideOverriddenSingleDir;

  ConfigFileGraph(boolean insideOverriddenSingleDir) {
    _insideOverriddenSingleDir = insideOverriddenSingleDir;
  }

  public void addConfigFile(ConfigFile file) {
    // Null and nonexistent files are dropped silently and never set the relative path.
    if (file != null && file.getFile().exists()) {
      switch (file.getType()) {
      case NEW:
        _newFiles.add(file);
        break;
      case OLD:
        _oldFiles.add(file);
        break;
      case NEWCUST:
        // A later customer file of the same type replaces the earlier one.
        _newCustomerFile = file;
        break;
      case OLDCUST:
        _oldCustomerFile = file;
        break;
      default:
        throw new IllegalArgumentException("unknown " + ConfigFile.Type.class.getName() + ": " + file.getType());
      }
      if (_relPath == null) {
        _relPath = file.getRelativePath();
      } else {
        Assert.check(_relPath.equals(file.getRelativePath()) ? null : "relative path mismatch with a graph");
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
      // Without an old base file, the old base side is null, so the customer's change becomes ADD.
      return new ConfigFileChange(getFirst(_oldFiles), _oldCustomerFile);
    }
    return null;
  }

  public ConfigFileChange getVisibleGWChange() {
    checkRelPath();

    ConfigFile oldFile = getFirst(_oldFiles);
    ConfigFile newFile = getFirst(_newFiles);

    // Null only when the graph holds no base files at all, for example when only customer files
    // were added.
    if (oldFile == null && newFile == null) {
      return null;
    }
    return new ConfigFileChange(oldFile, newFile);
  }

  /**
   * A ConfigFile for the new customer module.
   * @return A ConfigFile for the new customer module, or null if it doesn't exist.
   */
  public ConfigFile getNewCustomerFile() {
    checkRelPath();
    return _newCustomerFile;
  }

  public void doAutomatableChanges(MergeableDecider mergeableDecider) {
    checkRelPath();
    maybeDeleteFileInCustomerModule(mergeableDecider);
  }

  private void maybeDeleteFileInCustomerModule(MergeableDecider mergeableDecider) {
    ConfigFileChange visibleCustChange = getVisibleCustChange();
    ConfigFileChange visibleGWChange = getVisibleGWChange();

    // Nothing is deleted unless both changes exist, for example when no old customer file was
    // added.
    if (visibleCustChange != null && visibleGWChange != null) {
      boolean delete = false;
      ConfigFileChange.Action custChange = visibleCustChange.getAction(mergeableDecider);
      ConfigFileChange.Action gwChange = visibleGWChange.getAction(mergeableDecider);
      // NONE means the old customer file equals the first old base file, ignoring formatting.
      if (custChange == ConfigFileChange.Action.NONE) {
        // if the customer made no change, delete the file so the base version shows through
        delete = true;
      } else if ((custChange == ConfigFileChange.Action.EDIT && gwChange == ConfigFileChange.Action.EDIT)
          || (custChange == ConfigFileChange.Action.ADD && gwChange == ConfigFileChange.Action.ADD))
      {
        // if either:
        //  (1) we both changed the file;
        //  (2) or we both added the file...
        // ... delete the customer file _only_ if the file contents are identical (ignoring formatting)
        delete = mergeableDecider.filesEqualIgnoreFormatting(
            visibleCustChange.getNewFile().getFile(),
            visibleGWChange.getNewFile().getFile());
      }

      // Overrides every earlier decision, whatever the actions were.
      if (visibleCustChange.getNewFile().getFile().extname().equals("grs")) {
        // grs files are always kept in the customer module
        delete = false;
      }
      if (delete) {
        // Expresses the path relative to ./config so that the resource key for it can be looked
        // up.
        String path = _relPath.pathFrom(TPath.parse("./config")).toPathString();
        ConfigResourceKey key = ConfigResourceKey.getByPath(path);
        if (!(key instanceof SingleDirKey)) {
          // DO NOT delete any files which correspond to SingleDirKeys.
          deleteCustomerFile();
        }
      }
    }
  }

  private void deleteCustomerFile() {
    UpgraderLogger.debug("deleting redundant customer file: " + _oldCustomerFile.getFile().toPath());
    try {
      _oldCustomerFile.getFile().delete();
      // Cleared only after a successful delete, so later getVisibleCustChange calls return null;
      // if deletion fails, the file stays registered.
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

  /**
   * Returns null for an empty list, which callers treat as an absent side of a change.
   */
  private ConfigFile getFirst(List<ConfigFile> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  public boolean isInsideOverriddenSingleDir() {
    return _insideOverriddenSingleDir;
  }
}
