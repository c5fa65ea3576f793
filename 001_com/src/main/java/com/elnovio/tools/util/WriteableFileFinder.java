/*
 * Walks a directory tree breadth-first from a root path and returns the paths of writable files
 * whose extension is on the include list and whose name is not on the exclude list. A subdirectory
 * is entered only when its path contains a separator followed by an included path name and none
 * followed by an excluded one. The root itself is always listed, whatever its path.
 */
package com.elnovio.tools.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class WriteableFileFinder
{
  public static String[] INCLUDE_SOURCE_FILE_TYPES = { "java", "jar", "jsp", "xml",
    "gif", "jpg", "png", "properties", "xml", "html", "css", "tld", "txt",
    "config", "wsdl", "map", "j", "vm"};

  public static String[] EXCLUDE_SOURCE_FILE_NAMES = { "build.properties",
    "config.xml", "web.xml", "castor_web.xml", "jaas_login.config"};

  public static String[] INCLUDE_SOURCE_FILE_PATHS = { "dev"};

  public static String[] EXCLUDE_SOURCE_FILE_PATHS = { "classes", "dist", "jars",
    "cmd-tools", "backup", "doc", "logs", "junit"};

  public static String[] findWriteableFiles(String rootDirPath)
  {
    List allWriteablePathnames = new ArrayList();
    List dirs = new ArrayList();
    File rootDir = new File(rootDirPath);
    dirs.add(rootDir);

    // dirs is used as a FIFO queue: removing index 0 and appending subdirectories gives a
    // level-by-level walk.
    while (dirs.size() > 0)
    {
      File dir = (File) dirs.remove(0);

      File[] writeableFilesInDir = dir.listFiles(WRITEABLE_FILE_FILTER);
      // listFiles gives null when the path is not a listable directory, e.g. a root that does not
      // exist, so that entry adds nothing.
      if (writeableFilesInDir == null)
      {
        continue;
      }
      for (int i = 0; i < writeableFilesInDir.length; i++)
      {
        allWriteablePathnames.add(writeableFilesInDir[i].getPath());
      }

      // Subdirectories are queued so that files in upper directories
      // are listed first.
      File[] subDirs = dir.listFiles(DIR_FILTER);
      for (int i = 0; i < subDirs.length; i++)
      {
        dirs.add(subDirs[i]);
      }
    }

    return (String[]) allWriteablePathnames.toArray(new String[allWriteablePathnames.size()]);
  }

  public static void main(String[] args)
  {
    String[] writeableFiles = findWriteableFiles(args[0]);
    System.out.println("");
    for (int i = 0; i < writeableFiles.length; i++)
    {
      System.out.println(writeableFiles[i]);
    }
  }

  private static FileFilter WRITEABLE_FILE_FILTER = new FileFilter()
  {
    public boolean accept(File pathname)
    {
      if (!(pathname.isDirectory()) && pathname.canWrite())
      {
        boolean isSourceFileType = false;

        for (int i = 0; i < INCLUDE_SOURCE_FILE_TYPES.length; i++)
        {
          // Matching is on ".ext" at the end of the name, so "Foo.java" matches "java" while
          // "Foo.javax" does not.
          String suffix = "." + INCLUDE_SOURCE_FILE_TYPES[i];
          String filename = pathname.getName();

          if (filename.endsWith(suffix))
          {
            isSourceFileType = true;
            break;
          }
        }

        if (!isSourceFileType)
        {
          return false;
        }

        // An excluded name must equal the whole file name, so "config.xml" is dropped while
        // "myconfig.xml" is kept.
        for (int i = 0; i < EXCLUDE_SOURCE_FILE_NAMES.length; i++)
        {
          if (pathname.getName().equals(EXCLUDE_SOURCE_FILE_NAMES[i]))
          {
            return false;
          }
        }

        return true;
      }
      else
      {
        return false;
      }
    }
  };

  private static FileFilter DIR_FILTER = new FileFilter() {
    public boolean accept(File pathname) {
      if (!pathname.isDirectory()) {
        return false;
      }

      boolean isSourceFilePath = false;

      for (int i = 0; i < INCLUDE_SOURCE_FILE_PATHS.length; i++) {
        String str = File.separator + INCLUDE_SOURCE_FILE_PATHS[i];
        String dirPath = pathname.getPath();
        // This is a substring test on the full path, so a separator plus "dev" also matches a
        // "devtools" directory, and every descendant of a matching directory carries the same text
        // and matches too.
        if (dirPath.indexOf(str) >= 0) {
          isSourceFilePath = true;
          break;
        }
      }

      if (!isSourceFilePath) {
        return false;
      }

      for (int i = 0; i < EXCLUDE_SOURCE_FILE_PATHS.length; i++) {
        String str = File.separator + EXCLUDE_SOURCE_FILE_PATHS[i];
        String dirPath = pathname.getPath();
        // Any excluded name after a separator rejects the directory, e.g. "doc" also rejects a
        // "docs" directory.
        if (dirPath.indexOf(str) >= 0) {
          return false;
        }
      }

      return true;
    }
  };
}
