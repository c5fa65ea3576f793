package com.elnovio.tools.checksum;

import com.elnovio.commons.file.DirectoryTreeVisitor;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/** Utility class used to determine the total size of the contents of a directory
 *
 */
class DirectorySizer {
  private long _size;

  /**
   * Sums file lengths over the whole tree and adds a fixed 4096 for each directory. If the visit
   * fails, the size is reported as 0 rather than a partial sum.
   */
  DirectorySizer(TDirectory dir) {
    try {
      dir.visit(new DirectoryTreeVisitor() {
        @Override
        public void run( TFile file ) {
          _size += file.length();
        }

        @Override
        public void run( TDirectory dir ) {
          _size += 4096;// fixed estimate for the size of a directory entry
        }
      } );
    } catch (TIoException e) {
      e.printStackTrace();
      System.err.println( "could not calculate size of directory " + dir );
      _size = 0;
    }
  }

  long getSize() {
    return _size;
  }
}
