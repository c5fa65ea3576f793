/*
 * Command-line tool that rewrites one product module's datamodel, typelist and datatype XML files
 * so they carry the matching namespace. The overrides hook into the inherited execute: the
 * required productName option is registered, createTool resolves the module root, and runTool
 * walks config/metadata, config/extensions and config/datatypes. createTool must run before
 * runTool and getLongName, because it sets _moduleRoot, which both of them read. Each selected
 * file is parsed, fixed in place by Namespaces.fix, serialized into a FileBuffer, and passed to
 * the Perforce helper together with the original file.
 */
package com.elnovio.tools.metadata;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.PerforceUtil;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.xml.Namespaces;
import com.elnovio.util.FileUtil;

import gw.api.system.server.Runlevel;
import gw.util.StreamUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeFactory;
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

@SuppressWarnings("deprecation")
public class AddMetadataNamespaceTool
  extends ConfigToolMain implements ConfigTool
{
  /**
   * Required option taking exactly one value, the product whose module root is resolved in
   * createTool.
   */
  private static final Option PRODUCT_NAME;

  /**
   * One parser instance is reused for every file in a run.
   */
  private final PLXMLParser<PLXMLNode>        _parser = new PLXMLParser<PLXMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  private final PerforceUtil             _p4     = new PerforceUtil();
  /**
   * Null until createTool runs; runTool builds all directory paths from it.
   */
  private File                    _moduleRoot;

  /**
   * OptionBuilder keeps its settings in static state that create consumes and resets, so the
   * setter calls must come directly before create with nothing in between.
   */
  static
  {
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription( "product to update" );
    PRODUCT_NAME = OptionBuilder.create( "productName" );
  }

  public static void main( String[] args )
    throws Throwable
  {
    new AddMetadataNamespaceTool().execute( args );
  }

  @Override
  protected void addOptions( Options options )
  {
    options.addOption( PRODUCT_NAME );
  }

  @Override
  protected ConfigTool createTool( CommandLine cmdLine )
  {
    String productName = cmdLine.getOptionValue( PRODUCT_NAME.getOpt() );
    _moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot( productName );
    return this;
  }

  @Override
  protected String getShortName()
  {
    return getClass().getSimpleName();
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NONE;
  }

  @Override
  public void runTool()
    throws Exception
  {
    File config = new File(_moduleRoot, "config");
    File metadata = new File(config, "metadata");
    File extensions = new File(config, "extensions");
    File datatypes = new File(config, "datatypes");

    // Extensions are grouped per namespace: in metadata, .eti/.eix files get the datamodel
    // namespace and .tti/.tix files get the typelist one, while datatypes only has .dti files.
    updateFiles(metadata, "http://elnovio.com/datamodel", ".eti", ".eix");
    updateFiles(metadata, "http://elnovio.com/typelists", ".tti", ".tix");
    updateFiles(extensions, "http://elnovio.com/datamodel", ".eti", ".etx");
    updateFiles(extensions, "http://elnovio.com/typelists", ".tti", ".ttx");
    updateFiles(datatypes, "http://elnovio.com/datatype", ".dti");
  }

  private void updateFiles(File dir, final String namespace, final String... fileExtensions)
    throws IOException
  {
    // File.listFiles returns null when the directory is missing or cannot be read, which the null
    // check below handles.
    File[] files = dir.listFiles(
            new FileFilter()
            {
              @Override
              public boolean accept(File pathname)
              {
                if( !FileUtil.isFile(pathname) )
                {
                  return false;
                }

                // check the file filter
                String fileName = pathname.getName();
                // The suffix match is case-sensitive, so a file named X.ETI would not be selected.
                for (String fileExtension : fileExtensions) {
                  if (fileName.endsWith(fileExtension)) {
                    return true;
                  }
                }

                return false;
              }

            }
    );

    // A missing directory simply contributes no files instead of failing the run.
    if (files != null) {
      for (File file : files) {
        updateFile(file, namespace);
      }
    }
  }

  private void updateFile(File file, String namespace)
    throws IOException
  {
    @SuppressWarnings({"unchecked"})
    PLXMLNode node = (PLXMLNode) _parser.parseFile(file);

    // The parsed tree is changed in place, and the same node is serialized next.
    Namespaces.fix(node, namespace);

    FileBuffer fileBuf = new FileBuffer();
    writeToFileBuffer(node, fileBuf);
    _p4.p4OpenForEditIfChanged(fileBuf, file);
  }

  private void writeToFileBuffer(PLXMLNode node, FileBuffer fileBuf) throws IOException {
    // Serialize to memory first, then copy into the file buffer's writer
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The tree is written to memory first because FileBuffer only exposes a writer, and StreamUtil
    // bridges the byte output into it.
    node.writeTo(buf);
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuf.getWriter());
  }

  @Override
  public String getLongName()
  {
    // This reads _moduleRoot, so before createTool the text ends in null.
    return "Adds namespace info to datamodel files in module " + _moduleRoot;
  }
}
