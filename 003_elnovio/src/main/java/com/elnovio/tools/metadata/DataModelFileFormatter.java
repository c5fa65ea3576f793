/*
 * Reformats entity files (eix, eti, etx) and typelist files (tix, tti, ttx) under a product
 * module's config/metadata directories. It handles either one named file or every matching file
 * directly inside the two directories. createTool resolves the module root from the required
 * product name and records the switches. runTool then builds the shared node format and sends each
 * file through reformat, which parses it, optionally reorders its top-level children by priority,
 * serialises it with the format, and either prints it or passes it on to be written back. Because
 * _format is assigned only in runTool, reformat depends on runTool having run first.
 */
package com.elnovio.tools.metadata;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Formats datamodel files to conform to Elnovio formatting standards. Supports sorting nodes in priority order.
 * <p>
 * By default it rewrites the files, but an option to only print the formatted output to the console is available.
 */
@SuppressWarnings({"StandardVariableNames"})
public class DataModelFileFormatter extends ConfigToolMain implements ConfigTool {

  // The patterns must match the whole string and are compiled case-insensitively, so "Policy.ETX"
  // counts as an entity file, while "Policy.etx.bak" matches neither mask.
  private static final String ENTITY_EXTENSION_MASK = ".*\\.(eix|eti|etx)";
  private static final String TYPELIST_EXTENSION_MASK = ".*\\.(tix|tti|ttx)";

  public static void main(String[] args) throws Throwable {
    new DataModelFileFormatter().execute(args);
  }

  private static final Option PRODUCT_NAME_OPT;
  private static final Option DM_FILE_NAME_OPT;
  private static final Option SORT_NODES_OPT;
  private static final Option RETAIN_ATTR_ORDER_OPT;
  private static final Option PREVIEW_ONLY_OPT;

  static {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to update");
    PRODUCT_NAME_OPT = OptionBuilder.create("productName");

    OptionBuilder.hasArg();
    OptionBuilder.withDescription("name of datamodel file to format (if not specified processes all files)");
    DM_FILE_NAME_OPT = OptionBuilder.create("dmFilename");

    // These three options take no argument; createTool treats their mere presence as true.
    OptionBuilder.withDescription("sort nodes in priority order");
    SORT_NODES_OPT = OptionBuilder.create("sortNodes");
    OptionBuilder.withDescription("keep attributes in the same order they appear in the file "
        + "(if not specified, sorts attributes canonically)");
    RETAIN_ATTR_ORDER_OPT = OptionBuilder.create("retainAttrOrder");
    OptionBuilder.withDescription("dump output to console only");
    PREVIEW_ONLY_OPT = OptionBuilder.create("previewOnly");
  }

  private IXMLNodeFormat _format;
  private File _rootEntityDir;
  private File _rootTypelistDir;
  private String _dmFilename;
  private boolean _sortNodes;
  private boolean _retainAttrOrder;
  private boolean _previewOnly;

  public void runTool() throws Exception {
    // Attributes are sorted by default; passing retainAttrOrder inverts the flag so attributes
    // keep the order they have in the file.
    _format = new DataModelNodeFormat(!_retainAttrOrder);
    if (_dmFilename == null) {
      reformatAllFiles();
    } else {
      File file;
      // The extension alone decides the directory: "Account.eti" resolves under the entity
      // directory and "State.tti" under the typelist directory. Any other name is rejected before
      // the file system is checked.
      if (Pattern.compile(ENTITY_EXTENSION_MASK, Pattern.CASE_INSENSITIVE).matcher(_dmFilename).matches()) {
        file = new File(_rootEntityDir, _dmFilename);
      } else if (Pattern.compile(TYPELIST_EXTENSION_MASK, Pattern.CASE_INSENSITIVE).matcher(_dmFilename).matches()) {
        file = new File(_rootTypelistDir, _dmFilename);
      } else {
        throw new IllegalArgumentException("dmFilename (" + _dmFilename + ") must specify a data model file");
      }
      // Existence is checked before the file-versus-directory test, so a missing path gets an
      // IOException naming it rather than the directory message.
      if (!file.exists()) {
        throw new IOException("No such file: " + _dmFilename);
      }
      if (!FileUtil.isFile(file)) {
        throw new IllegalArgumentException("dmFilename (" + _dmFilename + ") must specify a file, not a directory");
      }
      reformat(file);
    }
  }

  public String getLongName() {
    return "Formats datamodel files to conform to Elnovio formatting standards.";
  }

  protected void addOptions(final Options options) {
    options.addOption(PRODUCT_NAME_OPT);
    options.addOption(DM_FILE_NAME_OPT);
    options.addOption(SORT_NODES_OPT);
    options.addOption(RETAIN_ATTR_ORDER_OPT);
    options.addOption(PREVIEW_ONLY_OPT);
  }

  protected ConfigTool createTool(final CommandLine cmdLine) {
    // The entity and typelist directories are fixed relative paths below the module root returned
    // for the productName value.
    final File moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(cmdLine.getOptionValue(PRODUCT_NAME_OPT.getOpt()));
    _rootEntityDir = new File(moduleRoot, "config/metadata/entity");
    _rootTypelistDir = new File(moduleRoot, "config/metadata/typelist");
    _dmFilename = cmdLine.getOptionValue(DM_FILE_NAME_OPT.getOpt());
    _sortNodes = cmdLine.hasOption(SORT_NODES_OPT.getOpt());
    _retainAttrOrder = cmdLine.hasOption(RETAIN_ATTR_ORDER_OPT.getOpt());
    _previewOnly = cmdLine.hasOption(PREVIEW_ONLY_OPT.getOpt());
    return this;
  }

  protected String getShortName() {
    return getClass().getSimpleName();
  }

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  private void reformatAllFiles() throws IOException {
    reformatFiles(_rootEntityDir, new FileFilter() {
      // Matching against the absolute path still works because the mask starts with ".*", so only
      // the ending extension matters. The isFile check keeps out directories whose names happen to
      // end in such an extension.
      Pattern _pattern = Pattern.compile(ENTITY_EXTENSION_MASK, Pattern.CASE_INSENSITIVE);
      public boolean accept(final File pathname) {
        return FileUtil.isFile(pathname) &&
               _pattern.matcher(pathname.getAbsolutePath()).matches();
      }
    });
    reformatFiles(_rootTypelistDir, new FileFilter() {
      Pattern _pattern = Pattern.compile(TYPELIST_EXTENSION_MASK, Pattern.CASE_INSENSITIVE);
      public boolean accept(final File pathname) {
        return FileUtil.isFile(pathname) &&
               _pattern.matcher(pathname.getAbsolutePath()).matches();
      }
    });
  }

  private void reformatFiles(final File datamodelDir, final FileFilter fileFilter) throws IOException {
    // listFiles is not recursive, so files in subdirectories are never reformatted. It returns
    // null when the directory is missing or unreadable, and the null check turns that case into
    // doing nothing.
    File[] files = datamodelDir.listFiles(fileFilter);
    if (files != null) {
      for (File file : files) {
        reformat(file);
      }
    }
  }

  private void reformat(File file) throws IOException {
    PLXMLNode node = new PLXMLParser(new SimpleXMLNodeFactory()).parseFile(file);
    // Only the root's direct children are reordered; nested nodes keep their order.
    // Collections.sort is stable, so children whose priorities compare equal stay in their
    // original relative order.
    if (_sortNodes) {
      List<PLXMLNode> children = node.getChildren();
      Collections.sort(children, _comparator);
    }
    // The whole document is serialised into memory first, so any failure during serialisation
    // happens before the file is touched.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    node.writeTo(buffer, _format);
    if (_previewOnly) {
      displayOnConsole(buffer, file);
    } else {
      outputNewFileContents(buffer, file);
    }
  }

  private void displayOnConsole(ByteArrayOutputStream buffer, File file) {
    System.out.println("=============" + file.getName() + "=============");
    System.out.println(StreamUtil.toString(buffer.toByteArray()));
  }

  private void outputNewFileContents(ByteArrayOutputStream buf, File file) throws IOException {
    // The formatted bytes are copied through FileBuffer's writer and then handed to
    // copyToIfDiffersFrom with the original file as the target.
    FileBuffer fileBuf = new FileBuffer();
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuf.getWriter());
    fileBuf.copyToIfDiffersFrom(file);
  }

  // Created for each instance when the tool is constructed. Each comparison wraps both nodes in
  // DataModelNodePriority and returns the result of its compareTo.
  private Comparator<PLXMLNode> _comparator = new Comparator<PLXMLNode>() {
    public int compare(PLXMLNode o1, PLXMLNode o2) {
      DataModelNodePriority p1 = new DataModelNodePriority(o1);
      DataModelNodePriority p2 = new DataModelNodePriority(o2);
      return p1.compareTo(p2);
    }
  };
}
