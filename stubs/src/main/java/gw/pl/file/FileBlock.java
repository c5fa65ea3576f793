// Stands in for the platform's block run on each file of a walk.
package gw.pl.file;

import java.io.File;

public interface FileBlock {
  void run(File file);
}
