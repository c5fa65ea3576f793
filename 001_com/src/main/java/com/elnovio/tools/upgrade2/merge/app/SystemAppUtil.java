/*
 * Launches external editor, diff and merge programs on temporary copies of upgrade files, but
 * first checks that the source files look like text. Each public invoke method runs
 * validateFilesAreText on its SystemAppFileInfo arguments. Only if every checked file passes does
 * it build a command from a configured executable plus the infos' temp file paths. It hands that
 * command to runSystemCommand, which blocks until the program exits. Problems are shown to the
 * user in Swing message dialogs rather than thrown.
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
   * Template naming the merge program's three arguments in order, using the case-insensitive
   * tokens replaced in invokeMergeApp.
   */
  private final String _argOrder;

  public SystemAppUtil(String editorExe, String diffExe, String mergeExe, String argOrder) throws IOException {
    _editorExe = editorExe;
    _diffExe = diffExe;
    _mergeExe = mergeExe;
    _argOrder = argOrder;
  }

  @Override
  public void invokeEditorApp(SystemAppFileInfo info) {
    if (validateFilesAreText(info)) {
      runSystemCommand(_editorExe, info.getTempFile().path());
    }
  }

  @Override
  public void invokeDiffApp(SystemAppFileInfo info1, SystemAppFileInfo info2) {
    if (validateFilesAreText(info1, info2)) {
      runSystemCommand(_diffExe, info1.getTempFile().path(), info2.getTempFile().path());
    }
  }

  @Override
  public void invokeMergeApp(SystemAppFileInfo oldCustInfo, SystemAppFileInfo oldBaseInfo, SystemAppFileInfo newBaseInfo) {
    if (validateFilesAreText(oldCustInfo, oldBaseInfo, newBaseInfo)) {
      // Tokens are matched after lowercasing, so "PriorBase" and "priorbase" work alike. Example:
      // "PriorBase  PriorCustom NewBase" becomes "priorbase#priorcustom#newbase", then the three
      // paths, and splits into old base, old custom and new base. configfile and priorcustom both
      // name the old custom file, oldfile and priorbase the old base, newfile and newbase the new
      // base.
      String args = _argOrder.toLowerCase();
      // replace whitespace with # before substituting the paths, then split the string on those
      args = args.replaceAll("\\s+", "#");
      args = StringUtils.replace(args, "configfile", oldCustInfo.getTempFile().path());
      args = StringUtils.replace(args, "oldfile", oldBaseInfo.getTempFile().path());
      args = StringUtils.replace(args, "newfile", newBaseInfo.getTempFile().path());
      args = StringUtils.replace(args, "priorcustom", oldCustInfo.getTempFile().path());
      args = StringUtils.replace(args, "priorbase", oldBaseInfo.getTempFile().path());
      args = StringUtils.replace(args, "newbase", newBaseInfo.getTempFile().path());
      String[] argArray = StringUtils.split(args, "#");
      // The template must yield at least three tokens; only the first three are passed.
      runSystemCommand(_mergeExe, argArray[0], argArray[1], argArray[2]);
    }
  }
  
  /**
   * Returns true when no file fails; otherwise the user sees one dialog naming the rejected file
   * or listing all of them.
   */
  private boolean validateFilesAreText( SystemAppFileInfo... files ) {
    SuffixThenUTF8FileFilter filter = new SuffixThenUTF8FileFilter();
    List<TFile> badfiles = new ArrayList<TFile>();
    for (SystemAppFileInfo file : files) {
      TFile tFile = file.getFile();
      // Infos without a source file are skipped and so count as passing.
      if (tFile != null) {
        if (!filter.accept(tFile)) {
          badfiles.add(tFile);
        }
      }
    }
    if (badfiles.size() == 1) {
      String message = "This file does not seem to be a text file, and therefore cannot be presented in a text-based editor:\n    " + badfiles.get(0).toCanonicalPath();
      JOptionPane.showMessageDialog(null, message);
      return false;
    } else if (badfiles.size() > 1) {
      StringBuilder message = new StringBuilder();
      message.append("The following files don't seem to be text files, and therefore cannot be presented in a text-based editor:");
      for (TFile file : badfiles) {
        message.append("\n    ").append(file.toCanonicalPath());
      }
      JOptionPane.showMessageDialog(null, message.toString());
      return false;
    } else {
      // all files passed
      return true;
    }
  }

  private void runSystemCommand(String... commandAndArgs) {
    try {
      // Each array element reaches the program as its own argument, with no shell parsing. waitFor
      // blocks the caller until the program exits. Its output is discarded, so it never stalls on a
      // full pipe.
      Process process = new ProcessBuilder(commandAndArgs).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      process.waitFor();
    } catch (IOException e) {
      StringBuilder sb = new StringBuilder("There was a problem invoking the command:\n");
      for (String s : commandAndArgs) {
        sb.append(" ").append(s);
      }
      JOptionPane.showMessageDialog(null, sb.toString());
    } catch (InterruptedException e) {
      UpgraderLogger.error(e.toString());
    }
  }
}
