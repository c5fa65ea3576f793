/*
 * Command-line tool that reformats data model XML files under a product module's config/metadata
 * entity and typelist directories. createTool reads the options and resolves both directories into
 * fields, and runTool depends on them, so createTool must run first. runTool then reformats either
 * one named file or every matching file in both directories. reformat parses each file, can
 * reorder the root's children by DataModelNodePriority, and writes it into memory with
 * DataModelNodeFormat. The result is then either printed or handed to the _p4 helper together with
 * the original file.
 */
package com.elnovio.tools.metadata;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;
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

public class DataModelFileFormatter extends ConfigToolMain implements ConfigTool {
  private static final String ENTITY_EXTENSION_MASK = ".*\\.(eix|eti|etx)";
  private static final String TYPELIST_EXTENSION_MASK = ".*\\.(tix|tti|ttx)";

  private static final Option PRODUCT_NAME_OPT;
  static {
    // OptionBuilder holds its settings in static state until create is called, so each block
    // configures and creates exactly one option before the next block starts.
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to update");
    PRODUCT_NAME_OPT = OptionBuilder.create("productName");
  }

  private static final Option DM_FILE_NAME_OPT;
  static {
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("name of datamodel file to format (if not specified processes all files)");
    DM_FILE_NAME_OPT = OptionBuilder.create("dmFilename");
  }

  private static final Option SORT_NODES_OPT;
  static {
    OptionBuilder.withDescription("sort nodes in priority order");
    SORT_NODES_OPT = OptionBuilder.create("sortNodes");
  }

  private static final Option RETAIN_ATTR_ORDER_OPT;
  static {
    OptionBuilder.withDescription("keep attributes in the same order they appear in the file (if not specified, sorts attributes canonically)");
    RETAIN_ATTR_ORDER_OPT = OptionBuilder.create("retainAttrOrder");
  }

  private static final Option PREVIEW_ONLY_OPT;
  static {
    OptionBuilder.withDescription("dump output to console only");
    PREVIEW_ONLY_OPT = OptionBuilder.create("previewOnly");
  }

  public static void main(String args[]) throws Throwable {
    new DataModelFileFormatter().execute(args);
  }

  private final PerforceUtil _p4 = new PerforceUtil();
  private IXMLNodeFormat _format;
  private File _rootEntityDir;
  private File _rootTypelistDir; 
  private String _dmFilename;
  private boolean _sortNodes;
  private boolean _retainAttrOrder;
  private boolean _previewOnly;
  /**
   * Builds a DataModelNodePriority for both nodes on every comparison and orders by it; see that
   * class for the ranking.
   */
  private Comparator<PLXMLNode> _comparator = new Comparator<PLXMLNode>() {
    public int compare(PLXMLNode o1, PLXMLNode o2) {
      DataModelNodePriority p1 = new DataModelNodePriority(o1);
      DataModelNodePriority p2 = new DataModelNodePriority(o2);
      return p1.compareTo(p2);
    }
  };

  public void runTool() throws Exception {
    // Built before the branch so single-file and all-files runs share one format; retainAttrOrder
    // is negated because the format's flag means sort attributes.
    _format = new DataModelNodeFormat(!_retainAttrOrder);
    if (_dmFilename == null) {
      reformatAllFiles();
    } else {
      File file;
      // The extension picks the directory, ignoring case: "Foo.ETI" resolves under the entity
      // directory, "Foo.tti" under the typelist directory, and "Foo.xml" is rejected. The name is
      // taken relative to that directory, not the working directory.
      if (Pattern.compile(ENTITY_EXTENSION_MASK, Pattern.CASE_INSENSITIVE).matcher(_dmFilename).matches()) {
        file = new File(_rootEntityDir, _dmFilename);
      } else if (Pattern.compile(TYPELIST_EXTENSION_MASK, Pattern.CASE_INSENSITIVE).matcher(_dmFilename).matches()) {
        file = new File(_rootTypelistDir, _dmFilename);        
      } else {
        throw new IllegalArgumentException("dmFilename (" + _dmFilename + ") must specify a data model file");
      }
      // Existence is checked before the file-versus-directory test, so a missing path raises
      // IOException rather than IllegalArgumentException.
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

  protected void addOptions(Options options) {
    options.addOption(PRODUCT_NAME_OPT);
    options.addOption(DM_FILE_NAME_OPT);
    options.addOption(SORT_NODES_OPT);
    options.addOption(RETAIN_ATTR_ORDER_OPT);
    options.addOption(PREVIEW_ONLY_OPT);
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    // productName is a required option, so its value is always present here; the module root it
    // resolves to anchors both metadata directories.
    File moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(cmdLine.getOptionValue(PRODUCT_NAME_OPT.getOpt()));
    _rootEntityDir = new File(moduleRoot, "config/metadata/entity");
    _rootTypelistDir = new File(moduleRoot, "config/metadata/typelist");
    _dmFilename = cmdLine.getOptionValue(DM_FILE_NAME_OPT.getOpt());
    // These three options take no argument; only their presence matters.
    _sortNodes = cmdLine.hasOption(SORT_NODES_OPT.getOpt());
    _retainAttrOrder = cmdLine.hasOption(RETAIN_ATTR_ORDER_OPT.getOpt());
    _previewOnly = cmdLine.hasOption(PREVIEW_ONLY_OPT.getOpt());
    return this;
  }

  protected String getShortName() {
    return this.getClass().getSimpleName();
  }

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  private void reformatAllFiles() throws IOException {
    reformatFiles(_rootEntityDir, new FileFilter() {
      Pattern _pattern = Pattern.compile(ENTITY_EXTENSION_MASK, Pattern.CASE_INSENSITIVE);
      public boolean accept(File pathname) {
        // The mask is matched against the whole absolute path, which is why it begins with .*; the
        // isFile check drops directories whose names happen to end in a matching extension.
        return FileUtil.isFile(pathname) && _pattern.matcher(pathname.getAbsolutePath()).matches();
      }
    });
    reformatFiles(_rootTypelistDir, new FileFilter() {
      Pattern _pattern = Pattern.compile(TYPELIST_EXTENSION_MASK, Pattern.CASE_INSENSITIVE);
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname) && _pattern.matcher(pathname.getAbsolutePath()).matches();
      }
    });
  }

  private void reformatFiles(File datamodelDir, FileFilter fileFilter) throws IOException {
    // Lists only direct children, not subdirectories. listFiles returns null when the directory is
    // missing or unreadable, and then nothing is processed and no error is raised.
    File[] files = datamodelDir.listFiles(fileFilter);
    if (files != null) {
      for (File file : files) {
        reformat(file);
      }
    }
  }

  private void reformat(File file) throws IOException {
    PLXMLNode node =
            new PLXMLParser(new SimpleXMLNodeFactory()).parseFile(file);

    // Only the root's direct children are sorted, and deeper nodes keep file order.
    // Collections.sort is stable, so nodes that compare equal keep their original relative order.
    if (_sortNodes) {
      List<PLXMLNode> children = node.getChildren();
      Collections.sort(children, _comparator);
    }
    
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    node.writeTo(buffer, _format);
 
    // In preview mode the file on disk is left alone and the output goes only to standard output.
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
    FileBuffer fileBuf = new FileBuffer();
    // The formatted bytes are copied into a FileBuffer and passed with the target file to
    // _p4.p4OpenForEditIfChanged; nothing in this method writes to the file directly.
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuf.getWriter());
    _p4.p4OpenForEditIfChanged(fileBuf, file);
  }

}
