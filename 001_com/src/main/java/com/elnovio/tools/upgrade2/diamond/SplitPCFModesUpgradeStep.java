/*
 * Finds every .pcf file under a module's config/web/pcf directory and renames or splits it so that
 * each file holds one top-level element and is named after that element's id and first mode.
 * processFile drives each file: parsePCF reads the root's children, determineNewFiles checks them
 * through checkIDAndMode and builds the target names with nameFor, then doRename or doSplit
 * changes the disk. A single Log per module is shared by all these steps. Any failure is logged
 * for its own file, and the walk goes on to the next file.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Strings;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.pl.file.DirectoryTreeVisitor;
import gw.pl.logging.LoggerCategory;
import gw.util.Pair;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputMode;

/**
 * Upgrade step for splitting multiple-mode PCFs into multiple PCF files and normalizing all PCF file names
 * based on the mode:
 *
 * [id]
 * [id].[mode]
 */
public class SplitPCFModesUpgradeStep extends ConfigUpgraderStep {
  @Override
  public String getDescription() {
    return "Split multi-mode PCF files into separate files and normalize all PCF file names based on their modes";
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Modules without a PCF directory are skipped entirely.
    TDirectory pcfDirectory = module.dir("config/web/pcf");
    if (!pcfDirectory.exists()) {
      return;
    }
    // A fresh Log per module means its header line is printed at most once per module, and only if
    // some message is logged.
    final Log log = new Log(pcfDirectory);
    pcfDirectory.visit(new DirectoryTreeVisitor() {
      @Override
      protected void run(TFile file) throws TIoException {
        // Only the extension is checked, so the Foo.pcf.orig backups that doSplit creates are
        // never picked up as PCFs.
        if (!file.extname().equals("pcf")) {
          return;
        }
        try {
          processFile(file, log);
        } catch (Exception e) {
          // Specifically catch the exception here so we don't lose more than one file's work.
          log.unexpected(file, e);
        }
      }
    });
  }

  private void processFile(TFile file, Log log) throws IOException {
    // These are the children of the parsed root element; the root itself is not kept.
    List<PLXMLNode> topLevelNodes = parsePCF(file);
    List<TFile> newFiles = determineNewFiles(file, topLevelNodes, log);
    // Exactly one child means a rename. Zero or several children go through doSplit. With zero
    // children newFiles is empty, so doSplit writes nothing, deletes the original and logs it as
    // "Deleted".
    boolean singleMode = topLevelNodes.size() == 1;
    // A null newFiles means a check already failed and logged a warning. Success is logged only
    // when doRename or doSplit reports that it changed something.
    if (newFiles != null &&
            ((singleMode && doRename(file, newFiles, log)) ||
                    (!singleMode && doSplit(file, newFiles, topLevelNodes, log)))) {
      log.success(file, newFiles);
    }
  }

  private List<PLXMLNode> parsePCF(TFile file) throws IOException {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(BasicXMLNodeFactory.INSTANCE);
    PLXMLNode topNode;
    try (InputStream inputStream = file.inputStream()) {
      topNode = parser.parseInputStream(inputStream, file.path());
    }
    // The original root is dropped; doSplit later wraps each child in a new PCFNode.
    return new ArrayList<PLXMLNode>(topNode.getChildren());
  }

  /**
   * @return false if nothing was actually done.
   */
  private boolean doRename(TFile oldFile, List<TFile> newFiles, Log log) throws TIoException {
    TFile newFile = newFiles.get(0);
    // For example, Foo.edit.pcf with id Foo and mode edit already has the right name, so nothing
    // is done and nothing is logged.
    if (oldFile.name().equals(newFile.name())) {
      return false;
    }
    // An existing target is never overwritten. The null list makes Log.exists word the warning as
    // a rename.
    if (newFile.exists()) {
      log.exists(oldFile, newFile, null);
      return false;
    }
    oldFile.moveTo(newFile);
    return true;
  }

  /**
   * @return false if nothing was actually done.
   */
  private boolean doSplit(TFile oldFile, List<TFile> newFiles, List<PLXMLNode> topLevelNodes, Log log) throws IOException {
    // The backup keeps the original name plus ".orig", for example Foo.pcf.orig.
    TFile origFile = oldFile.parent().file(oldFile.name() + ".orig");
    // A leftover backup blocks the split, so an earlier backup is never clobbered.
    if (origFile.exists()) {
      log.exists(oldFile, origFile, newFiles);
      return false;
    }
    // Moving the original aside first frees its name. That lets a target equal to it, such as
    // Foo.edit.pcf, pass the existence check below.
    oldFile.moveTo(origFile);
    for (TFile newFile : newFiles) {
      if (newFile.exists()) {
        log.exists(oldFile, newFile, newFiles);
        // The original is restored before giving up, so a refused split leaves the directory
        // unchanged.
        origFile.moveTo(oldFile);
        return false;
      }
    }

    boolean success = false;
    // This is the index of the last file this call began writing, so cleanup deletes only files
    // this call has created, including one left partly written.
    int lastWritten = -1;
    try {
      for (int i = 0; i < topLevelNodes.size(); i++) {
        PLXMLNode newRoot = new PCFNode();
        newRoot.addChild(topLevelNodes.get(i));
        // This is set before the stream opens, so a failure while writing file i still deletes
        // that partial file.
        lastWritten = i;
        try (OutputStream outputStream = newFiles.get(i).outputStream(OutputMode.OVERWRITE)) {
          newRoot.writeTo(outputStream, IXMLNodeFormat.DIFF_FRIENDLY);
        }
      }
      success = true;
      return true;
    }
    finally {
      // The finally block runs on both the normal return and an exception. On success only the
      // backup is removed. Otherwise the targets written so far are deleted in reverse order and
      // the original is restored, while any exception still reaches the catch in executeOnModule.
      if (success) {
        origFile.delete();
      }
      else {
        for (int i = lastWritten; i >= 0; i--) {
          if (newFiles.get(i).exists()) {
            newFiles.get(i).delete();
          }
        }
        origFile.moveTo(oldFile);
      }
    }
  }

  private List<TFile> determineNewFiles(TFile file, List<PLXMLNode> topLevelNodes, Log log) {
    List<TFile> newFiles = new ArrayList<TFile>();
    // A null set marks a file with zero or one node: there the mode is optional and duplicates
    // cannot occur. A non-null set makes a mode mandatory for each node.
    Set<String> seenModes = (topLevelNodes.size() <= 1) ? null : new HashSet<String>();
    String firstID = null;
    for (PLXMLNode node : topLevelNodes) {
      // After the first node, firstID holds its id, and each later node must carry the same id.
      Pair<String, String> idAndMode = checkIDAndMode(file, node, seenModes, firstID, log);
      if (idAndMode == null) {
        return null;
      }
      if (firstID == null) {
        firstID = idAndMode.getFirst();
      }
      if (seenModes != null) {
        seenModes.add(idAndMode.getSecond());
      }
      // For example, id Foo with mode edit|view gives Foo.edit.pcf in the same directory.
      newFiles.add(file.parent().file(nameFor(idAndMode)));
    }
    return newFiles;
  }

  private static Pair<String, String> checkIDAndMode(TFile file, PLXMLNode node, Set<String> seenModes, String firstID, Log log) {
    String id = node.getAttributeValue("id");
    if (Strings.isNullOrEmpty(id)) {
      log.missingID(file);
      return null;
    }
    // Ids are limited to letters, digits and underscores, since they become part of the file name.
    if (!id.matches("[A-Za-z0-9_]+")) {
      log.malformedID(file, id);
      return null;
    }
    if (firstID != null && !firstID.equals(id)) {
      log.mismatchedID(file, firstID, id);
      return null;
    }
    String mode = node.getAttributeValue("mode");
    if (Strings.isNullOrEmpty(mode)) {
      // In a multi-node file every node needs a mode so that the file names differ. A lone node
      // without a mode gets plain id.pcf.
      if (seenModes != null) {
        log.missingMode(file);
        return null;
      }
      else return Pair.make(id, null);
    }
    else if (!mode.matches("[A-Za-z0-9_]+(\\|[A-Za-z0-9_]+)*")) {
      // A mode is one or more words joined by '|', such as "edit|view". An empty segment such as
      // "edit|" is rejected.
      log.malformedMode(file, mode);
      return null;
    }
    else {
      // Only the first alternative names the file: "edit|view" becomes "edit".
      int bar = mode.indexOf('|');
      if (bar != -1) {
        mode = mode.substring(0, bar);
      }
      // Modes are compared after truncation, so "edit|view" and "edit" in one file count as
      // duplicates.
      if (seenModes != null && seenModes.contains(mode)) {
        log.duplicateModes(file, mode);
        return null;
      }
      else return Pair.make(id, mode);
    }
  }

  private static String nameFor(Pair<String, String> idAndMode) {
    String id = idAndMode.getFirst();
    String mode = idAndMode.getSecond();
    // For example, (Foo, null) gives Foo.pcf and (Foo, edit) gives Foo.edit.pcf.
    return mode == null ? (id + ".pcf") : (id + '.' + mode + ".pcf");
  }

  /**
   * Formats messages about one PCF directory. Each message passes through start(), and file paths
   * are shown relative to that directory.
   */
  private static class Log {
    private final TDirectory _pcfDirectory;
    private boolean _started = false;

    private Log(TDirectory pcfDirectory) {
      _pcfDirectory = pcfDirectory;
    }

    void success(TFile oldFile, List<TFile> newFiles) {
      // An empty list only arises from a file with no top-level nodes, which doSplit deletes.
      if (newFiles.isEmpty()) {
        info("Deleted <" + relativePath(oldFile) + ">");
      }
      else if (newFiles.size() == 1) {
        info("Renamed <" + relativePath(oldFile) + "> to <" + newFiles.get(0).name() + ">");
      }
      else {
        StringBuilder message = new StringBuilder();
        message.append("Split <").append(relativePath(oldFile)).append("> into <");
        appendNames(newFiles, message);
        message.append('>');
        info(message.toString());
      }
    }

    void unexpected(TFile file, Exception exception) {
      error("Unexpected exception while processing <" + relativePath(file) + ">", exception);
    }

    void missingID(TFile file) {
      warn("Missing ID in <" + relativePath(file) + ">");
    }

    void missingMode(TFile file) {
      warn("Missing mode in <" + relativePath(file) + ">");
    }

    void mismatchedID(TFile file, String id1, String id2) {
      warn("Mismatched IDs in <" + relativePath(file) + ">: " + id1 + ", " + id2);
    }

    void malformedID(TFile file, String id) {
      warn("Malformed ID in <" + relativePath(file) + ">: " + id);
    }

    void malformedMode(TFile file, String mode) {
      warn("Malformed mode in <" + relativePath(file) + ">: " + mode);
    }

    void duplicateModes(TFile file, String mode) {
      warn("Duplicate modes in <" + relativePath(file) + ">: " + mode);
    }

    void exists(TFile oldFile, TFile existingFile, List<TFile> newFiles) {
      // A null list means the caller is doRename; any list means a split was refused.
      if (newFiles == null) {
        warn("Cannot rename <" + relativePath(oldFile) + "> to <" + existingFile.name() + "> because it already exists");
      }
      else {
        StringBuilder message = new StringBuilder();
        message.append("Cannot split <").append(relativePath(oldFile)).append("> into <");
        appendNames(newFiles, message);
        message.append("> because <").append(existingFile.name()).append("> already exists");
        warn(message.toString());
      }
    }

    private String relativePath(TFile file) {
      return file.pathFrom(_pcfDirectory).toPathString();
    }

    private void appendNames(List<TFile> newFiles, StringBuilder message) {
      for (int i = 0; i < newFiles.size(); i++) {
        if (i != 0) {
          message.append(", ");
        }
        message.append(newFiles.get(i).name());
      }
    }

    private void info(String message) {
      start();
      LoggerCategory.CONFIG_UPGRADER.info(message);
    }

    private void warn(String message) {
      start();
      LoggerCategory.CONFIG_UPGRADER.warn(message);
    }

    private void error(String message, Exception exception) {
      start();
      LoggerCategory.CONFIG_UPGRADER.error(message, exception);
    }

    /**
     * _started ensures the header naming the directory is logged once, right before the module's
     * first message.
     */
    private void start() {
      if (!_started) {
        LoggerCategory.CONFIG_UPGRADER.info("Fixing PCF file names to be consistent with their modes in " + _pcfDirectory.path());
        _started = true;
      }
    }
  }
}
