package com.elnovio.tools.upgrade2.merge.app;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * One handler per MergeFileStatus. Each picks which file versions to show and in which tool. The
 * result is non-null only when a file was opened for edit, so the caller can check changed() on it
 * afterwards.
 */
public enum MergeStatusHandler {
  /**
   * No tool is opened for this status.
   */
  Unmergeable(MergeFileStatus.Unmergeable) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      // Nothing to do
      return null;
    }
  },
  GW_ADD(MergeFileStatus.GW_ADD) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (info.getFileInfo().isNewCustFileModified()) {
        appUtil.invokeDiffApp(info.getNewBaseFileInfo(), info.getNewCustFileInfo());  // Do 2-way diff to diff changes
      } else {
        appUtil.invokeEditorApp(info.getNewBaseFileInfo());                           // Do editor to show file contents
      }
      return null;
    }
  },
  GW_EDIT(MergeFileStatus.GW_EDIT) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (info.getFileInfo().isNewCustFileModified()) {
        appUtil.invokeDiffApp(info.getNewBaseFileInfo(), info.getNewCustFileInfo());  // Do 2-way diff to diff changes
      } else {
        // If upgraded artifact was OOTB formatted, and there is no difference, ask user to confirm viewing of changes 
        if (info.isPreFormatted() && frame != null
            && info.getFileInfo().getMergeableDecider().filesEqual(info.getOldBaseFileInfo().getTempFile(), info.getNewBaseFileInfo().getTempFile())) {
          int response = ConfigMergeController.showConfirmDialog(frame, "Only the order of elements in the file was changed.\nReview these changes?", "View changes?", JOptionPane.YES_NO_OPTION);
          // On NO, the temp copies made for the comparison stay in place.
          if (response == JOptionPane.NO_OPTION) {
            return null;
          }
          // Drop the temp copies so fresh ones are made from the original files
          info.getOldBaseFileInfo().revertChanges();
          info.getNewBaseFileInfo().revertChanges();
        }

        appUtil.invokeDiffApp(info.getOldBaseFileInfo(), info.getNewBaseFileInfo());  // Do 2-way diff to diff old base to new base
      }
      return null;
    }
  },
  GW_DELETE(MergeFileStatus.GW_DELETE) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (info.getFileInfo().isNewCustFileModified()) {
        appUtil.invokeEditorApp(info.getNewCustFileInfo());     // Open customer file in editor to show the changes they made.
      } else {
        appUtil.invokeEditorApp(info.getOldBaseFileInfo());     // Open old base file in editor.
      }
      return null;
    }
  },
  CUSTOMER_ADD(MergeFileStatus.CUSTOMER_ADD) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      // Only the old customer copy becomes writable and is returned. The read-only path compares
      // old and new customer files instead.
      if (openForEdit) {
        info.getOldCustFileInfo().openForEdit();          // Mark file as writable
        appUtil.invokeEditorApp(info.getOldCustFileInfo());
        return info.getOldCustFileInfo();
      } else {
        appUtil.invokeDiffApp(info.getOldCustFileInfo(), info.getNewCustFileInfo());  // Do 2-way diff to diff changes
        return null;
      }
    }
  },
  CUSTOMER_EDIT(MergeFileStatus.CUSTOMER_EDIT) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (openForEdit) {
        info.getOldCustFileInfo().openForEdit();
        appUtil.invokeDiffApp(info.getOldBaseFileInfo(), info.getOldCustFileInfo());
        return info.getOldCustFileInfo();
      } else {
        invokeDefault3WayReview(info, appUtil);
        return null;
      }
    }
  },
  CUSTOMER_DELETE(MergeFileStatus.CUSTOMER_DELETE) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      // A new customer file, if present, is diffed against the new base. Otherwise only the new
      // base is shown.
      if (info.getNewCustFileInfo().getFile() != null) {
        appUtil.invokeDiffApp(info.getNewBaseFileInfo(), info.getNewCustFileInfo());  // Do 2-way diff to diff changes
      } else {
        appUtil.invokeEditorApp(info.getNewBaseFileInfo());     // Open file in editor to show the upgraded version of the file.
      }
      return null;
    }
  },
  BOTH_ADD(MergeFileStatus.BOTH_ADD) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (openForEdit) {
        info.getOldCustFileInfo().openForEdit();
        appUtil.invokeDiffApp(info.getNewBaseFileInfo(), info.getOldCustFileInfo());  // Do 2-way diff to diff changes
        return info.getOldCustFileInfo();
      } else {
        invokeDefault3WayReview(info, appUtil);
        return null;
      }
    }
  },
  BOTH_EDIT(MergeFileStatus.BOTH_EDIT) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      if (openForEdit) {
        info.getOldBaseFileInfo().openForEdit();          // Mark file as writable
        // The writable target is the old base copy, opened as the middle pane between old customer
        // and new base. That copy is the one returned for review.
        appUtil.invokeMergeApp(info.getOldCustFileInfo(), info.getOldBaseFileInfo(), info.getNewBaseFileInfo());
        return info.getOldBaseFileInfo();
      } else {
        invokeDefault3WayReview(info, appUtil);
        return null;
      }
    }
  },
  EDIT_DELETE(MergeFileStatus.EDIT_DELETE) {
    /**
     * Invokes UI tool to handle the "Edit/Delete" status.
     */
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      // Falls back to the new customer file when no old customer file exists. In that case the
      // read-only diff below compares the new customer file with itself.
      SystemAppFileInfo newFileInfo = info.getOldCustFileInfo().getFile() != null ? info.getOldCustFileInfo() : info.getNewCustFileInfo();
      if (openForEdit) {
        newFileInfo.openForEdit();
        appUtil.invokeDiffApp(info.getOldBaseFileInfo(), newFileInfo);
        return newFileInfo;
      } else {
        appUtil.invokeDiffApp(newFileInfo, info.getNewCustFileInfo());
        return null;
      }
    }
  },
  NO_CHANGE(MergeFileStatus.NO_CHANGE) {
    @Override
    public SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit) {
      // Shows the same views as GW_ADD.
      return GW_ADD.invokeUIApp(info, appUtil, frame, openForEdit);
    }
  };

  private final MergeFileStatus _status;

  private static final Map<MergeFileStatus, MergeStatusHandler> _handlerByStatus;
  static {
    // uniqueIndex throws during class initialization if two constants share a status. A status
    // with no constant is left out of the map.
    _handlerByStatus = Maps.uniqueIndex(
        Arrays.asList(values()),
        new Function<MergeStatusHandler, MergeFileStatus>() {
          @Override
          public MergeFileStatus apply(MergeStatusHandler handler) {
            return handler._status;
          }
        });
  }

  MergeStatusHandler(MergeFileStatus status) {
    _status = status;
  }

  /**
   * Handles invoking the appropriate UI tool for the supplied info.
   *
   * @param appUtil Handles invoking external tools
   * @param frame Parent frame ({@code null} if no dialog should be shown)
   * @param info Info to be processed
   * @return {@code null} or the file to be reviewed after external tool finishes
   */
  public abstract SystemAppFileInfo invokeUIApp(TemporaryMergeFileInfo info, ISystemAppUtil appUtil, ConfigMergeFrame frame, boolean openForEdit);

  /**
   * Old customer and new base go on either side, with the new customer file passed as the base.
   */
  protected void invokeDefault3WayReview(TemporaryMergeFileInfo info, ISystemAppUtil appUtil) {
    appUtil.invokeMergeApp(info.getOldCustFileInfo(), info.getNewCustFileInfo(), info.getNewBaseFileInfo());
  }

  public static MergeStatusHandler getByStatus(MergeFileStatus status) {
    // Throws NullPointerException naming the status when no handler maps to it.
    return Objects.requireNonNull(_handlerByStatus.get(status), "Unexpected status: " + status);
  }
}
