package com.elnovio.tools.dictionary.data;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.dictionary.data.xml.EntityModelXmlWriter;

import gw.api.system.server.Runlevel;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * This is a code generation tool to export the entity metadata into XML format.
 *
 */
public class EntityModelXmlTool extends ConfigToolMain implements ConfigTool {
  /** The options needed to run the generator */
  private static final Option DICTIONARY_DIR_OPT;


  static {
    //noinspection AccessStaticViaInstance
    OptionBuilder.withArgName("destdir");
    //noinspection AccessStaticViaInstance
    OptionBuilder.hasArg();
    //noinspection AccessStaticViaInstance
    OptionBuilder.isRequired();
    //noinspection AccessStaticViaInstance
    OptionBuilder.withDescription("Destination of entity model xml output");
    //noinspection AccessStaticViaInstance
    DICTIONARY_DIR_OPT = OptionBuilder.create("destdir");
  }


  private String _dictionaryDir;

  @Override
  protected ConfigTool createTool(final CommandLine cmdLine) {
    // A separator is appended so that output file names can be concatenated directly. The option
    // is marked required, so parsing fails without it.
    _dictionaryDir = cmdLine.getOptionValue(DICTIONARY_DIR_OPT.getOpt()) + File.separator;
    return this;
  }

  @Override
  protected String getShortName() {
    return "EntityModelXmlTool";
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(DICTIONARY_DIR_OPT);
  }

  public String getLongName() {
    return "Elnovio Entity Model In Xml";
  }

  /** {@inheritDoc} */
  @Override
  public void runTool() throws Exception {
    // These services are started before DataForDictionary is built, because its constructor loads
    // entity, typelist and localization metadata immediately.
    DatabaseDependencies.getCollationNameMapping().start();
    DatabaseDependencies.getTableMetadataFactory().start();
    PLDependencies.getMetadataChecksumCalculator().start();
    PLDependencies.getGWSecurityManager().start();

    // The product name and version logged below are read once, when this object is constructed.
    DataForDictionary dictionaryData = new DataForDictionary();

    PLLoggerCategory.CONFIG.info("Writing entity model in xml to " + _dictionaryDir);
    PLLoggerCategory.CONFIG.info("Product Name: " + dictionaryData.getProductName());
    PLLoggerCategory.CONFIG.info("Product Version: " + dictionaryData.getProductVersion());

    EntityModelXmlWriter writer = new EntityModelXmlWriter(dictionaryData);
    writer.write(_dictionaryDir);
  }

  /**
   * Method used to run the generator
   * @param args The input arguments for the command
   * @throws Throwable If the command throws an exception
   */
  public static void main(final String[] args) throws Throwable {
    // Run the command
    new EntityModelXmlTool().execute(args);
  }
  
  @Override
  protected Runlevel getRequiredRunlevel() {
    // The tool runs at the SHUTDOWN runlevel, not against a fully started server.
    return Runlevel.SHUTDOWN;
  }
}
