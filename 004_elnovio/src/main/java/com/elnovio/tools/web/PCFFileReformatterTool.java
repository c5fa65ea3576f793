/*
 * Prints one status line, then runs StandardizeXMLFiles.fixXMLFiles on each command-line argument
 * in turn with the diff-friendly format and a new P4Util.
 */
package com.elnovio.tools.web;

import com.elnovio.commons.scm.P4Util;
import com.elnovio.commons.xml.StandardizeXMLFiles;

import gw.xml.IXMLNodeFormat;

public class PCFFileReformatterTool
{
  public static void main( String[] args )
  {
    log( "Standardizing files" );
    for( String arg: args )
    {
      StandardizeXMLFiles.fixXMLFiles( arg, IXMLNodeFormat.DIFF_FRIENDLY, new P4Util());
    }
  }

  private static void log( String msg )
  {
    System.out.println( msg );
  }
}
