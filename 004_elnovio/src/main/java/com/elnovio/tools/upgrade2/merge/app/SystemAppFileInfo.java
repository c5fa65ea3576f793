/*
 * Pairs a source file with a lazily made temp copy that external tools open. Read-only copies are
 * named "DO_NOT_EDIT_" plus the label, and writable ones keep the file's name. changed() reports
 * an edit only for a writable copy that exists and differs from the source.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.merge.FileCompareUtil;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class SystemAppFileInfo {

  private final String _label;
  private final TFile _file;
  private final TDirectory _tempDir;
  private TFile _tempFile = null;
  private boolean _readOnly = true;

  public SystemAppFileInfo( String label, TFile file, TDirectory tempDir ) {
    _label = label;
    _file = file;
    _tempDir = tempDir;
  }

  public void setReadOnly( boolean readOnly ) {
    _readOnly = readOnly;
  }

  public boolean isReadOnly() {
    return _readOnly;
  }

  public boolean changed() {
    return !isReadOnly() && _tempFile != null && !FileCompareUtil.filesEqual( _file, _tempFile );
  }

  public TFile getFile() {
    return _file;
  }

  public TFile getTempFile() {
    if( _tempFile == null ) {
      // The name is fixed at the first call, so setReadOnly must come before it.
      _tempFile = _tempDir.file( _readOnly ? "DO_NOT_EDIT_" + _label : _file.name() );
      try {
        _file.copyTo( _tempFile );
      }
      catch( TIoException e ) {
        // A failed copy is only logged; the temp file is still cached and returned, and the copy
        // is not retried.
        UpgraderLogger.error( e.toString() );
      }
    }
    return _tempFile;
  }

}
