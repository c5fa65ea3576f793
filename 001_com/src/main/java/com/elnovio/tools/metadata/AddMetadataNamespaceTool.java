/*
 * Command-line tool that, for the module named by the required productName option, walks the
 * entity, typelist and datatype folders under the module's config directory and passes each
 * matching XML file through Namespaces.fix with the namespace for that kind of file. createTool
 * resolves the module root into _moduleRoot, and runTool then reads it. Each file is parsed with
 * the shared parser, fixed, written into a FileBuffer, and handed back to the source file through
 * copyToIfDiffersFrom.
 */
package com.elnovio.tools.metadata;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.xml.Namespaces;

import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class AddMetadataNamespaceTool extends ConfigToolMain implements ConfigTool {

  public static void main(String[] args) throws Throwable {
    new AddMetadataNamespaceTool().execute(args);
  }

  /**
   * One parser instance is reused for every file that updateFiles passes to updateFile.
   */
  private final PLXMLParser<PLXMLNode> _parser =
      new PLXMLParser<PLXMLNode>(new SimpleXMLNodeFactory());
  private File _moduleRoot;

  /**
   * Built in the static block through commons-cli's static OptionBuilder, whose settings
   * accumulate until create is called; isRequired makes command-line parsing fail when
   * -productName is absent.
   */
  private static final Option PRODUCT_NAME;
  static {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("product to update");
    PRODUCT_NAME = OptionBuilder.create("productName");
  }

  protected void addOptions(Options options) {
    options.addOption(PRODUCT_NAME);
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    String productName = cmdLine.getOptionValue(PRODUCT_NAME.getOpt());
    // runTool and getLongName read the root stored here, so createTool must run before them; until
    // then _moduleRoot is null.
    _moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot(productName);
    return this;
  }

  protected String getShortName() {
    return getClass().getSimpleName();
  }
  
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  public void runTool() throws Exception {
    File config = new File(_moduleRoot, "config");
    File metadata = new File(config, "metadata");
    File extensions = new File(config, "extensions");
    File metadataEntity = new File(metadata, "entity");
    File metadataTypelist = new File(metadata, "typelist");
    File extensionsEntity = new File(extensions, "entity");
    File extensionsTypelist = new File(extensions, "typelist");
    File datatypes = new File(config, "datatypes");
    // Metadata folders pair the base suffixes (.eti, .tti) with index suffixes (.eix, .tix),
    // extension folders pair them with .etx and .ttx, and datatypes match only .dti.
    updateFiles(metadataEntity, "http://elnovio.com/datamodel", ".eti", ".eix");
    updateFiles(metadataTypelist, "http://elnovio.com/typelists", ".tti", ".tix");
    updateFiles(extensionsEntity, "http://elnovio.com/datamodel", ".eti", ".etx");
    updateFiles(extensionsTypelist, "http://elnovio.com/typelists", ".tti", ".ttx");
    updateFiles(datatypes, "http://elnovio.com/datatype", ".dti");
  }

  private void updateFiles(File dir, final String namespace, final String... fileExtensions) throws IOException {
    // Keeps entries for which FileUtil.isFile holds and whose name ends with one of the suffixes;
    // for example, with .eti and .eix, Foo.eti passes, while Foo.etx and a directory named x.eti
    // do not.
    File[] files = dir.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        if (!FileUtil.isFile(pathname)) {
          return false;
        }
        String fileName = pathname.getName();
        for (String fileExtension : fileExtensions) {
          if (fileName.endsWith(fileExtension)) {
            return true;
          }
        }
        return false;
      }
    });
    // listFiles returns null when dir is missing or cannot be read, so an absent folder is skipped
    // without error.
    if (files != null) {
      for (File file : files) {
        updateFile(file, namespace);
      }
    }
  }

  private void updateFile(File file, final String namespace) throws IOException {
    PLXMLNode node = _parser.parseFile(file);
    Namespaces.fix(node, namespace);
    // The fixed tree is rendered into the buffer first, and only then handed to
    // copyToIfDiffersFrom with the source file as target.
    FileBuffer fileBuf = new FileBuffer();
    writeToFileBuffer(node, fileBuf);
    fileBuf.copyToIfDiffersFrom(file);
  }

  private void writeToFileBuffer(PLXMLNode node, FileBuffer fileBuf) throws IOException {
    // The tree is serialized to an in-memory byte array, and those bytes are then streamed into
    // the buffer's writer.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    node.writeTo(buf);
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuf.getWriter());
  }  
  
  public String getLongName() {
    return "Adds namespace info to datamodel files in module " + _moduleRoot;
  }

}
