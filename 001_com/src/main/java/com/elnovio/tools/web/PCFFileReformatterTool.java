/*
 * Prints one start message, then runs the XML standardizer in diff-friendly format on each
 * command-line argument in turn.
 */
package com.elnovio.tools.web;

import com.elnovio.commons.xml.StandardizeXMLFiles;

import gw.xml.IXMLNodeFormat;

public class PCFFileReformatterTool {

  public static void main(String[] args) {
    log("Standardizing files");
    for (String arg : args) {
      StandardizeXMLFiles.fixXMLFiles(arg, IXMLNodeFormat.DIFF_FRIENDLY);
    }
  }
  
  private static void log(String msg) {
    System.out.println(msg);
  }
}
