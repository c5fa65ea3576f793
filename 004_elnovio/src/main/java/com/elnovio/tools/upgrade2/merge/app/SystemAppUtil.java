/*
 * Launches the configured external editor, diff and merge programs on the temp copies of
 * SystemAppFileInfo objects. Each invoke method first checks that the source files look like text;
 * if not, it shows a dialog and does nothing else. The merge call builds its three arguments from
 * a template of placeholder words.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.cotta.TFile;

import org.apache.commons.lang.StringUtils;

public class SystemAppUtil implements ISystemAppUtil {

  private final String _editorExe;
  private final String _diffExe;
  private final String _mergeExe;
  /**
   * Template of whitespace-separated placeholders: configfile or priorcustom, oldfile or
   * priorbase, newfile or newbase, matched without regard to case.
   */
  private final String _argOrder;

  public SystemAppUtil( String editorExe, String diffExe, String mergeExe, String argOrder )
      throws IOException {
    _editorExe = editorExe;
    _diffExe = diffExe;
    _mergeExe = mergeExe;
    _argOrder = argOrder;
  }

  @Override
  public void invokeEditorApp( SystemAppFileInfo info ) {
    if( validateFilesAreText( info ) ) {
      runSystemCommand( _editorExe, info.getTempFile().path() );
    }
  }

  @Override
  public void invokeDiffApp( SystemAppFileInfo info1, SystemAppFileInfo info2 ) {
    if( validateFilesAreText( info1, info2 ) ) {
      runSystemCommand( _diffExe, info1.getTempFile().path(), info2.getTempFile().path() );
    }
  }

  @Override
  public void invokeMergeApp( SystemAppFileInfo oldCustInfo, SystemAppFileInfo oldBaseInfo, SystemAppFileInfo newBaseInfo ) {
    if( validateFilesAreText( oldCustInfo, oldBaseInfo, newBaseInfo ) ) {
      // Lowercasing before substitution keeps the paths' own case. Example: "NewFile  OldFile
      // ConfigFile" becomes "newfile#oldfile#configfile", then three paths split on '#', giving
      // the new base, old base and customer copies in that order.
      String args = _argOrder.toLowerCase();
      args = args.replaceAll( "\\s+", "#" );
      args = StringUtils.replace( args, "configfile", oldCustInfo.getTempFile().path() );
      args = StringUtils.replace( args, "oldfile", oldBaseInfo.getTempFile().path() );
      args = StringUtils.replace( args, "newfile", newBaseInfo.getTempFile().path() );
      args = StringUtils.replace( args, "priorcustom", oldCustInfo.getTempFile().path() );
      args = StringUtils.replace( args, "priorbase", oldBaseInfo.getTempFile().path() );
      args = StringUtils.replace( args, "newbase", newBaseInfo.getTempFile().path() );
      String[] argArray = StringUtils.split( args, "#" );

      // Only the first three tokens are passed, so the template must yield at least three.
      runSystemCommand( _mergeExe, argArray[0], argArray[1], argArray[2] );
    }
  }

  private boolean validateFilesAreText( SystemAppFileInfo... files ) {
    // A new filter is made on each call, so its UTF-8 cache lasts only for this check.
    SuffixThenUTF8FileFilter filter = new SuffixThenUTF8FileFilter();
    List<TFile> badfiles = new ArrayList<TFile>();
    for( SystemAppFileInfo file : files ) {
      // Checks the source file, not the temp copy.
      if( !filter.accept( file.getFile() ) ) {
        badfiles.add( file.getFile() );
      }
    }
    // One bad file gets a single-file message and several get a list; either way nothing is
    // launched.
    if( badfiles.size() == 1 ) {
      String message =
          "This file does not seem to be a text file, and therefore cannot be presented in a text-based editor:\n    " +
              badfiles.get( 0 ).toCanonicalPath();
      JOptionPane.showMessageDialog( null, message );
      return false;
    }
    else if( badfiles.size() > 1 ) {
      StringBuilder message = new StringBuilder();
      message.append(
          "The following files don't seem to be text files, and therefore cannot be presented in a text-based editor:" );
      for( TFile file : badfiles ) {
        message.append( "\n    " ).append( file.toCanonicalPath() );
      }
      JOptionPane.showMessageDialog( null, message.toString() );
      return false;
    }
    return true;
  }

  private void runSystemCommand( String... commandAndArgs ) {
    try {
      // The array form runs the program directly, with no shell parsing of arguments. Its output is
      // discarded, so it never stalls on a full pipe.
      Process process = new ProcessBuilder( commandAndArgs ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
      // Blocks the calling thread until the program exits.
      process.waitFor();
    }
    catch( IOException e ) {
      // Start failures, such as a missing executable, are shown in a dialog with the full command
      // line.
      StringBuilder sb = new StringBuilder( "There was a problem invoking the command:\n" );
      for( String s : commandAndArgs ) {
        sb.append( " " ).append( s );
      }
      JOptionPane.showMessageDialog( null, "There was a problem invoking the command: " + sb.toString() );
    }
    catch( InterruptedException e ) {
      // An interruption is only logged, and the method returns without waiting for the program to
      // finish.
      UpgraderLogger.error( e.toString() );
    }
  }

}
