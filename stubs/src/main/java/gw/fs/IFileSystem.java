// Stands in for the platform's file system: this machine's, over java.io.
package gw.fs;

import com.elnovio.commons.file.IResourceUtil;

import java.io.File;

public interface IFileSystem {
  IDirectory getIDirectory(File dir);

  /** This machine's file system. */
  IFileSystem LOCAL = IResourceUtil::toIDirectory;
}
