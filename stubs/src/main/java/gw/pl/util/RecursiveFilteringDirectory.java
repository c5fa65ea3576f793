// Stands in for the platform's view of a folder tree that lists the files of some extensions below
// it, passing over the folders of some names.
package gw.pl.util;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RecursiveFilteringDirectory {
  private final IDirectory _root;
  private final Set<String> _extensions;
  private final Set<String> _excludedDirectories;

  /** Extensions with their dot (".gx"); folders named as one of the excluded ones are not entered. */
  public RecursiveFilteringDirectory(IDirectory root, Set<String> extensions, Set<String> excludedDirectories) {
    _root = root;
    _extensions = extensions;
    _excludedDirectories = excludedDirectories;
  }

  /** The files below the folder with one of the extensions, by path. */
  public List<IFile> listFiles() {
    List<IFile> files = new ArrayList<>();
    collect(_root, files);
    return files;
  }

  private void collect(IDirectory dir, List<IFile> files) {
    File[] children = dir.toJavaFile().listFiles();
    if (children == null) {
      return;
    }
    Arrays.sort(children);
    for (File child : children) {
      if (child.isDirectory()) {
        if (!_excludedDirectories.contains(child.getName())) {
          collect(dir.dir(child.getName()), files);
        }
      } else if (_extensions.stream().anyMatch(child.getName()::endsWith)) {
        files.add(dir.file(child.getName()));
      }
    }
  }
}
