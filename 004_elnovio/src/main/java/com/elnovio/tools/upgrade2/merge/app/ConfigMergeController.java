/*
 * Drives the configuration merge window. It compiles the list of files that differ between the
 * active and target configurations, marks each file resolved or not from a flags file, and feeds
 * that list to the frame's tree. Each change to the resolved flags is saved to the flags file and
 * followed by update(). update() recounts statuses for the filter check boxes, pushes the chosen
 * filters to the tree and refreshes the action panel. invokeUIAppImpl picks a diff, merge or
 * editor tool for one file based on its status, and returns an edited temp file that invokeUIApp
 * may copy into the target configuration module.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.google.common.collect.Iterables;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.merge.ConfigMergeList;
import com.elnovio.tools.upgrade2.merge.MergeFileInfo;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.LineProcessor;

class ConfigMergeController {
  /**
   * Positions in the three-slot array returned by countSelectedInfosAndMaybeSetAccepted.
   */
  static final int INFOS_TO_IGNORE_IDX = 0;
  static final int INFOS_TO_COPY_AND_ACCEPT_IDX = 1;
  static final int INFOS_TO_ACCEPT_IDX = 2;

  /**
   * One filter per MergeFileStatus, kept in the enum's declaration order; _statusFilterCounts is
   * indexed by the same ordinals, so both have one slot per status.
   */
  public static final LinkedHashMap<MergeFileStatus, Filter.Status> STATUS_FILTERS;
  public static final List<Filter.Accepted> ACCEPTED_FILTERS;

  static {
    STATUS_FILTERS = new LinkedHashMap<MergeFileStatus, Filter.Status>();
    for (MergeFileStatus status : MergeFileStatus.values()) {
      STATUS_FILTERS.put(status, new Filter.Status(status));
    };

    // List order matters: index 0 is the accepted filter and index 1 the unaccepted one, matching
    // the 0 and 1 slots of _acceptedFilterCounts in countStatuses.
    ACCEPTED_FILTERS = new ArrayList<Filter.Accepted>();
    ACCEPTED_FILTERS.add(new Filter.Accepted("Resolved", true));
    ACCEPTED_FILTERS.add(new Filter.Accepted("Unresolved", false));
  }

  private final SystemAppUtil _systemAppUtil;
  private final TFile _acceptedFlagsFile;
  private final TDirectory _newAppConfigConfigurationModule;
  private final ConfigMergeList _mergeList;

  /**
   * Empty until refreshFromFileSystem first runs, then replaced wholesale on each refresh.
   */
  private List<MergeFileInfo> _infoList = Collections.emptyList();
  private final int[] _statusFilterCounts = new int[STATUS_FILTERS.size()];
  private final int[] _acceptedFilterCounts = new int[ACCEPTED_FILTERS.size()];

  private final ConfigMergeFrame _frame;

  ConfigMergeController(String appName, IAppConfig activeConfig, IAppConfig targetConfig,
                        SystemAppUtil systemAppUtil, String excludePattern) throws TIoException {
    _systemAppUtil = systemAppUtil;
    // Guava's find throws NoSuchElementException when no module of the target configuration
    // matches IS_CONFIGURATION, so construction fails in that case.
    _newAppConfigConfigurationModule = (TDirectory) Iterables.find(targetConfig.getModules(), IAppConfig.IS_CONFIGURATION);
    _mergeList = new ConfigMergeList(appName, activeConfig, targetConfig, excludePattern);

    TFile oldAcceptedFlagsFile = targetConfig.getRoot().file("merge/accepted_files.lst");
    TFile newAcceptedFlagsFile = activeConfig.getRoot().file("merge/accepted_files.lst");

    // A flags file at the old place under the target root wins and stays in use; otherwise the
    // file under the active root is used, with ensureExists called on it so later loads and saves
    // have a file to work on.
    if (oldAcceptedFlagsFile.exists()) {
      UpgraderLogger.warn("Found accepted_files.lst at " + oldAcceptedFlagsFile.toCanonicalPath()
          + ", which is the old location for this file.");
      UpgraderLogger.warn("Please move this file to " + newAcceptedFlagsFile.toCanonicalPath() + " .");
      UpgraderLogger.warn("This file will be read out of its old (present) location until you move it, but you may miss out on new features.");
      _acceptedFlagsFile = oldAcceptedFlagsFile;
    } else {
      _acceptedFlagsFile = newAcceptedFlagsFile.ensureExists();
    }

    // The frame must exist before refreshFromFileSystem runs, because that method builds the
    // frame's tree and updates its action panel.
    _frame = new ConfigMergeFrame(this);

    clearStatusCounts();
    refreshFromFileSystem();
  }

  void refreshFromFileSystem() {
    try {
      _infoList = _mergeList.compile().getMergeFiles();

      Set<String> acceptedInfos = loadAcceptedFlagsFromFile(_acceptedFlagsFile);
      for (MergeFileInfo info : _infoList) {
        // Matching is by exact relative path string, the same form saveAcceptedFlagsToFile writes,
        // so a path absent from the flags file leaves its item unresolved.
        info.setAccepted(acceptedInfos.contains(info.getRelativePath().toPathString()));
      }

      _frame.getTree().buildTree(_infoList);
      update();
    } catch (Exception e) {
      UpgraderLogger.error("could not refresh: " + e);
      e.printStackTrace();
    }
  }

  void update() {
    // Counts are refreshed first so the check box labels and filter counts are current before the
    // tree is filtered and the action panel redrawn.
    countStatuses();
    filtersChanged();
    _frame.getActionPanel().update();
  }

  void copyAndAcceptSelectedInfos() {
    Collection<MergeFileInfo> selectedInfos = _frame.getTree().getSelectedMergeFileInfos();
    // This first pass only counts and changes nothing, so the dialog can report how many items
    // fall in each group.
    int[] infoCounts = countSelectedInfosAndMaybeSetAccepted(selectedInfos, false);

    String msg = String
        .valueOf(infoCounts[INFOS_TO_ACCEPT_IDX]) + " items are "
        + MergeFileStatus.NO_CHANGE + ", "
        + MergeFileStatus.GW_ADD + ", " +
        MergeFileStatus.GW_EDIT + ", "
        + MergeFileStatus.GW_DELETE + ", or "
        + MergeFileStatus.Unmergeable + ".\n";
    msg += "  Each of these items will be marked resolved.\n";
    msg += String.valueOf(infoCounts[INFOS_TO_COPY_AND_ACCEPT_IDX]) + " items are "
        + MergeFileStatus.CUSTOMER_ADD + " or "
        + MergeFileStatus.CUSTOMER_EDIT + ".\n";
    msg += "  The prior customized file for each of these items will be copied into the target configuration module\n";
    msg += "  (if a file isn't in the target already) and then each item will be marked resolved.\n";
    msg += String.valueOf(infoCounts[INFOS_TO_IGNORE_IDX]) + " items are other complex changes.\n";
    msg += "  Each of these items needs manual attention, and thus will be ignored at this time.";

    int response = showConfirmDialog(_frame, msg, "Please confirm", JOptionPane.OK_CANCEL_OPTION);
    // 0 is OK_OPTION, and only then does a second pass mark items resolved; the save and update
    // below run even after cancel, rewriting the unchanged flags.
    if (response == 0) countSelectedInfosAndMaybeSetAccepted(selectedInfos, true);

    saveAcceptedFlagsToFile();
    update();
  }

  int[] countSelectedInfosAndMaybeSetAccepted(Collection<MergeFileInfo> selectedInfos, boolean setAccepted) {
    int[] infoCounts = {0, 0, 0};
    for (MergeFileInfo info : selectedInfos) {
      // Checks run in this order, so a status that is both a complex and a customer change is
      // counted as ignored. Example: selecting two complex, three customer and one other item
      // yields {2, 3, 1}.
      if (info.getStatus().isComplexChange()) {
        infoCounts[INFOS_TO_IGNORE_IDX]++;
      }
      else if (info.getStatus().isCustomerChange()) {
        infoCounts[INFOS_TO_COPY_AND_ACCEPT_IDX]++;

        if (setAccepted) {
          // The prior customized file is copied only when the target holds no customized file yet,
          // so an existing one is not overwritten here.
          if (info.getNewCustFile() == null) {
            info.copyToNewCustomerModule(info.getOldCustFile(), getNewAppConfigConfigurationModule());
          }
          info.setAccepted(true);
        }
      }
      else {
        infoCounts[INFOS_TO_ACCEPT_IDX]++;

        if (setAccepted) {
          info.setAccepted(true);
        }
      }
    }
    return infoCounts;
  }

  void unacceptSelectedInfos() {
    Collection<MergeFileInfo> selectedInfos = _frame.getTree().getSelectedMergeFileInfos();
    for (MergeFileInfo info : selectedInfos) {
      info.setAccepted(false);
    }

    saveAcceptedFlagsToFile();
    update();
  }

  void saveAcceptedFlagsToFile() {
    try {
      // Built from the whole _infoList rather than the selection, so the file holds every accepted
      // item.
      List<String> acceptedInfos = new ArrayList<String>();
      for (MergeFileInfo info : _infoList) {
        if (info.isAccepted()) {
          acceptedInfos.add(info.getRelativePath().toPathString());
        }
      }

      // Sorting keeps the file's line order the same between saves whatever the list order.
      Collections.sort(acceptedInfos);

      StringBuffer sb = StringUtil.join("\n", acceptedInfos);
      // The trailing newline ends the last path line.
      sb.append("\n");

      _acceptedFlagsFile.save(sb.toString());
    }
    catch (TIoException e) {
      // Failure is only logged and the in-memory flags stay set, so the file and the screen can
      // differ until the next successful save.
      UpgraderLogger.error("could not save accepted flags to file: " + e.getPath());
    }
  }

  static Set<String> loadAcceptedFlagsFromFile(TFile acceptedFlagsFile) {
    final Set<String> acceptedInfos = new HashSet<String>();
    try {
      // Each line, blank ones included, is stored as it is; duplicates collapse in the set.
      acceptedFlagsFile.open(new LineProcessor() {
        public void process(String line) {
          acceptedInfos.add(line);
        }
      });
    }
    catch (TIoException e) {
      // On a read error the lines read so far, possibly none, are returned, which leaves the
      // remaining items unresolved on refresh.
      UpgraderLogger.error("could not load accepted flags from file: " + e.getPath());
    }
    return acceptedInfos;
  }

  void countStatuses() {
    // Reset first because the same arrays are reused across calls.
    clearStatusCounts();

    for (MergeFileInfo info : _infoList) {
      // Example: with five items of which three are accepted, slot 0 ends at 3 and slot 1 at 2,
      // giving the labels "Resolved (3)" and "Unresolved (2)".
      _statusFilterCounts[info.getStatus().ordinal()]++;
      _acceptedFilterCounts[info.isAccepted() ? 0 : 1]++;
    }

    for (Filter.Status filter : STATUS_FILTERS.values()) {
      int statusCount = _statusFilterCounts[filter.getStatus().ordinal()];
      filter.getCheckBox().setText(filter.getStatus() + " (" + statusCount + ")");
      filter.setStatusCount(statusCount);
    }

    for (Filter.Accepted filter : ACCEPTED_FILTERS) {
      int statusCount = _acceptedFilterCounts[filter.isAccepted() ? 0 : 1];
      filter.getCheckBox().setText(filter.getName() + " (" + statusCount + ")");
      filter.setStatusCount(statusCount);
    }
  }

  private void clearStatusCounts() {
    Arrays.fill(_statusFilterCounts, 0);
    Arrays.fill(_acceptedFilterCounts, 0);
  }

  void filtersChanged() {
    // Only checked boxes contribute; the tree gets the sets of statuses and of accepted values it
    // should show.
    Set<MergeFileStatus> statusFilters = new HashSet<MergeFileStatus>();
    for (Filter.Status filter : STATUS_FILTERS.values()) {
      if (filter.getCheckBox().isSelected()) {
        statusFilters.add(filter.getStatus());
      }
    }
    Set<Boolean> acceptedFilters = new HashSet<Boolean>();
    for (Filter.Accepted filter : ACCEPTED_FILTERS) {
      if (filter.getCheckBox().isSelected()) {
        acceptedFilters.add(filter.isAccepted());
      }
    }
    _frame.getTree().setFilters(statusFilters, acceptedFilters);
  }

  void setAllFiltersState(boolean state) {
    // Touches only the status filters; the Resolved and Unresolved boxes keep their state.
    for (Filter.Status filter : STATUS_FILTERS.values()) {
      filter.getCheckBox().setSelected(state);
    }
  }

  void invokeUIApp(MergeFileInfo info) {
    TDirectory tempDir = null;
    try {
      // A fresh temp directory holds the copies the external tools work on, and the finally block
      // deletes it.
      tempDir = TFileFactory.physicalDir(FileUtil.createTempDir("gwCfgUpgrader"));
      TFile appResult = invokeUIAppImpl(info, getSystemAppUtil(), tempDir);

      // A null result means there is nothing to copy, so no question is asked.
      if (appResult != null) {
        int option = showConfirmDialog(getFrame(),
            "Copy customized file to new configuration module?",
            "Copy?",
            JOptionPane.YES_NO_OPTION);
        // 0 is YES_OPTION.
        if (0 == option) {
          info.copyToNewCustomerModule(appResult, getNewAppConfigConfigurationModule());
        }
      }
    }
    catch (IOException e) {
      UpgraderLogger.error(e.toString());
    }
    finally {
      try { tempDir.deleteAll(); } catch (Exception ignored) {
        UpgraderLogger.error("could not delete temp directory: " + tempDir);
      }
    }

    // Runs whether or not a file was copied or an error occurred.
    getFrame().getActionPanel().update();
  }

  /**
   * Shows the dialog and, if Swing throws ClassCastException, shows it once more; a second
   * ClassCastException propagates to the caller.
   */
  private static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
    try {
      return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
    }
    catch (final ClassCastException e) {
      // retry the dialog once
      return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType);
    }
  }

  static TFile invokeUIAppImpl(MergeFileInfo info, ISystemAppUtil appUtil, TDirectory tempDir) {
    // Resolved items open no tool.
    if (info.isAccepted()) {
      return null;
    }

    SystemAppFileInfo newBaseFileInfo = new SystemAppFileInfo("new_base_file", info.getNewBaseFile(), tempDir);
    SystemAppFileInfo oldBaseFileInfo = new SystemAppFileInfo("old_base_file", info.getOldBaseFile(), tempDir);
    SystemAppFileInfo oldCustFileInfo = new SystemAppFileInfo("old_custom_file", info.getOldCustFile(), tempDir);

    // When the target already has a customized file, the tool only shows it against the relevant
    // file and the method returns null, so nothing is offered for copying.
    if (info.getNewCustFile() != null) {
      SystemAppFileInfo newCustFileInfo = new SystemAppFileInfo("new_custom_file", info.getNewCustFile(), tempDir);

      switch (info.getStatus()) {
        case NO_CHANGE:
        case GW_ADD:
        case GW_EDIT:
          appUtil.invokeDiffApp(newBaseFileInfo, newCustFileInfo);
          break;
        case GW_DELETE:
          appUtil.invokeEditorApp(newCustFileInfo);
          break;
        case CUSTOMER_ADD:
        case EDIT_DELETE:
          appUtil.invokeDiffApp(oldCustFileInfo, newCustFileInfo);
          break;
        case CUSTOMER_EDIT:
        case BOTH_EDIT:
        case BOTH_ADD:
          appUtil.invokeMergeApp(oldCustFileInfo, newCustFileInfo, newBaseFileInfo);
          break;
        case Unmergeable:
          break;
        default:
          throw new IllegalStateException("Unexpected merge file status: " + info.getStatus());
      }
      return null;
    }

    TFile returnFile = null;

    // With no customized file in the target, the tool works on temp copies, and the returned copy
    // is what invokeUIApp offers to copy. Example: for GW_EDIT the old and new base files are
    // diffed, and the new base copy is returned only if the user changed it.
    switch (info.getStatus()) {
      case NO_CHANGE:
      case GW_ADD:
        appUtil.invokeEditorApp(newBaseFileInfo);
        if (newBaseFileInfo.changed()) returnFile = newBaseFileInfo.getTempFile();
        break;
      case GW_EDIT:
        appUtil.invokeDiffApp(oldBaseFileInfo, newBaseFileInfo);
        if (newBaseFileInfo.changed()) returnFile = newBaseFileInfo.getTempFile();
        break;
      case GW_DELETE:
        appUtil.invokeEditorApp(oldBaseFileInfo);
        if (oldBaseFileInfo.changed()) returnFile = oldBaseFileInfo.getTempFile();
        break;
      // For customer changes the old custom copy is made writable and returned even when
      // unchanged.
      case CUSTOMER_ADD:
        oldCustFileInfo.setReadOnly(false);
        appUtil.invokeEditorApp(oldCustFileInfo);
        returnFile = oldCustFileInfo.getTempFile();
        break;
      case CUSTOMER_EDIT:
      case EDIT_DELETE:
        oldCustFileInfo.setReadOnly(false);
        appUtil.invokeDiffApp(oldBaseFileInfo, oldCustFileInfo);
        returnFile = oldCustFileInfo.getTempFile();
        break;
      case BOTH_ADD:
        oldCustFileInfo.setReadOnly(false);
        appUtil.invokeDiffApp(newBaseFileInfo, oldCustFileInfo);
        returnFile = oldCustFileInfo.getTempFile();
        break;
      // Here the old base copy is the writable one, and it is returned only if changed.
      case BOTH_EDIT:
        oldBaseFileInfo.setReadOnly(false);
        appUtil.invokeMergeApp(oldCustFileInfo, oldBaseFileInfo, newBaseFileInfo);
        if (oldBaseFileInfo.changed()) returnFile = oldBaseFileInfo.getTempFile();
        break;
      case Unmergeable:
        break;
      default:
        throw new IllegalStateException("Unexpected merge file status: " + info.getStatus());
    }

    return returnFile;
  }

  /**
   * Returns the internal array itself, so its values follow later calls to countStatuses.
   */
  int[] getStatusCounts() {
    return _statusFilterCounts;
  }

  private SystemAppUtil getSystemAppUtil() { return _systemAppUtil; }

  TDirectory getNewAppConfigConfigurationModule() { return _newAppConfigConfigurationModule; }

  ConfigMergeFrame getFrame() { return _frame; }
}
