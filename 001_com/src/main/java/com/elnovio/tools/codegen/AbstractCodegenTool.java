/*
 * Base class for code-generation command-line tools. It declares the p4Command, product and
 * testing options, and createTool copies their values into fields. When testing is given,
 * createTool also creates the _changes list that turns on testing mode. In normal mode, addFile
 * and removeExcessFiles write, update or delete generated files. In testing mode they only record
 * what differs, and verifyNoChanges then throws if anything was recorded.
 */
package com.elnovio.tools.codegen;

import com.google.common.base.Preconditions;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.util.BuildProperties;

import gw.api.scm.ScmAdapterException;
import gw.api.system.server.Runlevel;
import gw.api.util.Logger;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public abstract class AbstractCodegenTool extends ConfigToolMain implements ConfigTool {

  /**
   * OptionBuilder keeps its pending settings in static state, so each group of hasArg, isRequired
   * and withDescription calls applies only to the create call that directly follows it.
   */
  protected static final Option P4_COMMAND;
  private static final Option PRODUCT;
  private static final Option TESTING;

  static {
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("p4 command (deprecated, do not use)");
    P4_COMMAND = OptionBuilder.create("p4Command");

    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to gen");
    PRODUCT = OptionBuilder.create("product");

    OptionBuilder.withDescription("run the tool in testing mode, which means that changes are not " +
            "actually made, and that it is a failure if any changes need to be made");
    TESTING = OptionBuilder.create("testing");
  }

  protected String _p4Command;
  protected String _product;

  /**
   * Non-null only when the testing option was given, and then it collects change messages instead
   * of files being touched.
   */
  protected ArrayList<String> _changes;

  public AbstractCodegenTool() {
  }

  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(P4_COMMAND);
    options.addOption(PRODUCT);
    options.addOption(TESTING);
  }

  /**
   * Returns this same instance as the tool. It must run before isTesting or recordChange, because
   * _changes is created only here.
   */
  protected ConfigTool createTool(CommandLine cmdLine) {
    _p4Command = cmdLine.getOptionValue(P4_COMMAND.getOpt());
    _product = cmdLine.getOptionValue(PRODUCT.getOpt());

    if (cmdLine.hasOption(TESTING.getOpt())) {
      _changes = new ArrayList<String>();
    }

    return this;
  }

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  protected final File getDevRoot() {
    return BuildProperties.getRootDir();
  }

  public String getLongName() {
    return getShortName();
  }

  public void runTool() throws Exception {
  }

  /**
   * Returns true when the content was written or, in testing mode, found to differ. Returns false
   * when the existing bytes already equal newContent.
   */
  protected boolean addFile(File directory, File copyOnWriteDir, byte[] newContent, String fileName, Set<File> createdFiles)
          throws IOException, ScmAdapterException {

    makeDirs(directory);

    File file = new File(directory, fileName);
    // With copyOnWriteDir ovr and fileName A.java, an existing ovr/A.java is the file that gets
    // compared. Otherwise directory/A.java is compared, and if it differs the new content is still
    // written to ovr/A.java.
    if (copyOnWriteDir != null && new File(copyOnWriteDir, fileName).exists()) {
      file = new File(copyOnWriteDir, fileName);
    }
    // The canonical form is stored so that removeExcessFiles, which also compares canonical files,
    // keeps this file.
    createdFiles.add(file.getCanonicalFile());

    if (file.exists()) {
      byte[] oldContent = StreamUtil.getContent(new FileInputStream(file));
      if (!Arrays.equals(oldContent, newContent)) {
        if (isTesting()) {
          recordChange("Out of date: " + file.getAbsolutePath());
          return true;
        }

        if (copyOnWriteDir != null) {
          makeDirs(copyOnWriteDir);
          file = new File(copyOnWriteDir, fileName);
        }

        // Clears a read-only flag so the write below does not fail on a file that cannot be
        // written.
        file.setWritable(true);
        System.out.println("Updating " + file);
        FileUtil.write(file, newContent);
      } else {
        return false;
      }
    } else {
      if (isTesting()) {
        recordChange("Missing: " + file.getAbsolutePath());
        return true;
      }

      if (copyOnWriteDir != null) {
        makeDirs(copyOnWriteDir);
        file = new File(copyOnWriteDir, fileName);
      }

      // fileName may hold subdirectories, for example "a/B.java", so the parent can lie deeper
      // than the directories already made.
      file.getParentFile().mkdirs();
      System.out.println("Adding " + file);
      FileUtil.write(file, newContent);
    }

    return true;
  }

  /**
   * Recursively deletes every non-hidden file not in filesToKeep and reports whether any was
   * found. A null or absent directory yields false.
   */
  protected boolean removeExcessFiles(File directory, Set<File> filesToKeep) throws IOException, ScmAdapterException {
    boolean changes = false;
    if (directory == null || !directory.exists()) {
      return false;
    }

    for (File file : directory.listFiles()) {
      // Names starting with '.' are skipped, so neither such files nor such directories are
      // scanned.
      if (file.getName().charAt(0) == '.') {
        continue;
      }

      if (file.isDirectory()) {
        changes |= removeExcessFiles(file, filesToKeep);
      } else if (!filesToKeep.contains(file.getCanonicalFile())) {
        changes = true;

        if (isTesting()) {
          recordChange("Excess: " + file.getAbsolutePath());
          // In testing mode the scan of this directory stops at its first excess file, so at most
          // one is recorded per directory.
          return true;
        }

        System.out.println("Deleting " + file.getCanonicalPath());
        if (!file.delete()) {
          throw new IOException("Unable to delete file: " + file.getAbsolutePath());
        }
      }
    }

    if (!isTesting()) {
      // The delete succeeds only for a directory that is now empty, which prunes directories
      // emptied above.
      if (directory.delete()) {
        // a directory that still has content is left in place
      }
    }

    return changes;
  }

  /**
   * Creates missing ancestors first, through the recursion, then the directory itself. Failures
   * are only logged, so callers carry on.
   */
  protected void makeDirs(File dir) {
    if (dir != null && !dir.exists()) {
      makeDirs(dir.getParentFile());

      try {
        if (dir.mkdir()) {
        }
      } catch (Throwable e) {
        Logger.logError("On creating " + dir.getPath(), e);
      }
    }
  }

  protected final boolean isTesting() {
    return _changes != null;
  }

  protected final void recordChange(String change) {
    Preconditions.checkState(isTesting(), "Cannot record a change. Not in testing mode.");
    _changes.add(change);
  }

  /**
   * With two recorded changes, the message is the preamble followed by lines "Change 0: '...'" and
   * "Change 1: '...'", and a RuntimeException is thrown. With no changes it returns normally.
   */
  protected final void verifyNoChanges(String errorMessagePreamble) {
    Preconditions.checkState(isTesting(), "Cannot verify changes. Not in testing mode.");
    if (!_changes.isEmpty()) {
      StringBuilder sb = new StringBuilder(errorMessagePreamble).append('\n');
      for (int i = 0; i < _changes.size(); i++) {
        sb.append("  Change ").append(i)
                .append(": '").append(_changes.get(i)).append('\'')
                .append('\n');
        Logger.logInfo("WsiLocalGenerator: changed:" + _changes.get(i));
      }

      throw new RuntimeException(sb.toString());
    }
  }
}
