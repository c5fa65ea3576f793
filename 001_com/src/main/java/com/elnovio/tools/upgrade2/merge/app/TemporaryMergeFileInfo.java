/*
 * Groups one MergeFileInfo with four SystemAppFileInfo views of its new base, old base, old custom
 * and new custom files. Each view is built with a fixed label and the shared temp directory, and
 * the getters return the same instances on every call. It also carries a pre-formatted flag for
 * callers.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileInfo;

import net.sf.cotta.TDirectory;

public class TemporaryMergeFileInfo {
  private final MergeFileInfo _fileInfo;
  private final SystemAppFileInfo _newBaseFileInfo;
  private final SystemAppFileInfo _oldBaseFileInfo;
  private final SystemAppFileInfo _oldCustFileInfo;
  private final SystemAppFileInfo _newCustFileInfo;
  /**
   * Starts false and changes only through setPreFormatted; nothing in this class reads it.
   */
  private boolean _preFormatted;

  public TemporaryMergeFileInfo(MergeFileInfo fileInfo, TDirectory tempDir) {
    _fileInfo = fileInfo;
    _newBaseFileInfo = new SystemAppFileInfo("new_base_file", _fileInfo.getNewBaseFile(), tempDir);
    _oldBaseFileInfo = new SystemAppFileInfo("old_base_file", _fileInfo.getOldBaseFile(), tempDir);
    _oldCustFileInfo = new SystemAppFileInfo("old_custom_file", _fileInfo.getOldCustFile(), tempDir);
    _newCustFileInfo = new SystemAppFileInfo("new_custom_file", _fileInfo.getNewCustFile(), tempDir);
  }

  public MergeFileInfo getFileInfo() {
    return _fileInfo;
  }

  public void setPreFormatted(boolean preFormatted) {
    _preFormatted = preFormatted;
  }

  public boolean isPreFormatted() {
    return _preFormatted;
  }

  public SystemAppFileInfo getNewBaseFileInfo() {
    return _newBaseFileInfo;
  }

  public SystemAppFileInfo getOldBaseFileInfo() {
    return _oldBaseFileInfo;
  }

  public SystemAppFileInfo getOldCustFileInfo() {
    return _oldCustFileInfo;
  }

  public SystemAppFileInfo getNewCustFileInfo() {
    return _newCustFileInfo;
  }
}
