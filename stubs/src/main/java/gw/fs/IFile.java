// Stands in for the platform's file abstraction: a file of this machine's file system.
package gw.fs;

import java.io.File;

public interface IFile {
  File toJavaFile();
}
