// Stands in for the platform's XML standardizer: rewrites XML files in one output format. A
// folder is searched for files ending in .xml or .pcf; a file that does not parse is reported
// and left alone, and a file already in the format is not rewritten.
package com.elnovio.commons.xml;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.XMLFileReformatter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class StandardizeXMLFiles {
  private StandardizeXMLFiles() {
  }

  public static void fixXMLFiles(String path, IXMLNodeFormat format) {
    fix(new File(path), format);
  }

  private static void fix(File file, IXMLNodeFormat format) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      Arrays.sort(children);
      for (File child : children) {
        if (child.isDirectory() || child.getName().endsWith(".xml") || child.getName().endsWith(".pcf")) {
          fix(child, format);
        }
      }
    } else if (!file.isFile()) {
      System.err.println("No such file or folder: " + file);
    } else {
      try {
        if (XMLFileReformatter.reformat(file, format)) {
          System.out.println("Standardized " + file);
        }
      } catch (IOException e) {
        System.err.println("Not standardized: " + e.getMessage());
      }
    }
  }
}
