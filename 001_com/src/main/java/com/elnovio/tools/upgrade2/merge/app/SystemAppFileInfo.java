package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * A file to be opened in an external app. It may be read-only
 * if applicable.
 */
public class SystemAppFileInfo {
  private final String _label;  // For read only label prefix to clearly communicate which artifact it is
  private final TFile _file;
  private final TDirectory _tempDir;
  private TFile _tempFile = null;         // Write to a temp file so original file is not modified
  /**
   * A read-only temp copy is named prefix + label. A writable copy uses the original file name.
   */
  private boolean _readOnly = true;   // The temp file is read only until opened for edit
  private long _beforeEditTs;

  public SystemAppFileInfo(String label, TFile file, TDirectory tempDir) {
    _label = label;
    _file = file;
    _tempDir = tempDir;
  }

  public String getLabel() {
    return _label;
  }

  /**
   * Does nothing if already writable. An existing read-only copy is renamed to the writable name.
   * Otherwise the getTempFile call below creates the copy directly under that name.
   */
  public void openForEdit() {
    if (!_readOnly) {
      return;
    }

    _readOnly = false;
    if (_tempFile != null) {
      // If we already created the temp file as read only, move it to a writeable temp file
      TFile newTempFile = getTempFileInternal();
      try {
        _tempFile.moveTo(newTempFile);
      } catch (TIoException e) {
        UpgraderLogger.error(e.toString(), e);
      }
      _tempFile = newTempFile;
    }

    // Baseline for changed(). Edits are detected by modification time only, not by content.
    _beforeEditTs = getTempFile().lastModified();
  }

  public boolean isReadOnly() {
    return _readOnly;
  }


  public boolean changed() {
    // Always false until openForEdit has been called.
    return !isReadOnly() && _beforeEditTs != _tempFile.lastModified();
  }

  public TFile getFile() {
    return _file;
  }

  public TDirectory getTempDir() {
    return _tempDir;
  }

  public TFile getTempFile() {
    if (_tempFile == null) {
      _tempFile = getTempFileInternal();
      try {
        // With no original file, an empty temp file is created, named with the DOES_NOT_EXIST_
        // prefix.
        if (_file != null) {
          _file.copyTo(_tempFile);
        } else {
          _tempFile.ensureExists();
        }
      } catch (TIoException e) {
        UpgraderLogger.error(e.toString(), e);
      }
    }
    return _tempFile;
  }

  /**
   * The next getTempFile copies the original again, read-only. The previous temp file is left on
   * disk.
   */
  public void revertChanges() {
    _readOnly = true;
    _tempFile = null;
  }

  private TFile getTempFileInternal() {
    if (_readOnly) {
      // Two infos with the same label and temp directory map to the same read-only path.
      String prefix = _file != null ? "DO_NOT_EDIT_" : "DOES_NOT_EXIST_";
      return _tempDir.file(prefix + _label);
    } else {
      // Requires a non-null original file.
      return _tempDir.file(_file.name());  // Use the original file name
    }
  }
}
