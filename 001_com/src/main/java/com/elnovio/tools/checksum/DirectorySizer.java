/*
 * Estimates a directory tree's size in bytes. It walks the tree, adding each file's length and a
 * fixed 4096 per directory; if the walk fails, it reports the error and the size is 0.
 */
package com.elnovio.tools.checksum;

import gw.pl.file.DirectoryTreeVisitor;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

class DirectorySizer {
  private long _size;

  DirectorySizer(TDirectory directory) {
    try {
      directory.visit(new DirectoryTreeVisitor() {
        public void run(TFile file) {
          _size += file.length();
        }

        public void run(TDirectory dir) {
          _size += 4096; // approximate size of a directory entry
        }
      });
    } catch (TIoException e) {
      e.printStackTrace();
      System.err.println("could not calculate size of directory " + directory);
      // Any partial sum gathered before the failure is dropped.
      _size = 0;
    }
  }

  long getSize() {
    return _size;
  }
}
