package com.elnovio.tools.pcfmapping;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Main class for PCFMappingWriter. Use this to generate a set of PCF mapping files, one for
 * each PCF in the configuration.
 */
public class PCFMappingWriterMain extends ConfigToolMain {
  private static final Option OUT_DIR;
  private static final Option XSLT;

  static {
    // OptionBuilder holds static state that create() consumes and resets, so each option's calls
    // must stay together, directly before its create().
    OptionBuilder.withArgName("outdir");
    OptionBuilder.hasArg();
    // Required, so commons-cli rejects a missing -outdir and getOptionValue below never returns
    // null.
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("destination of output");
    OUT_DIR = OptionBuilder.create("outdir");

    OptionBuilder.withArgName("xslt");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("csv transform file.xslt");
    XSLT = OptionBuilder.create("xslt");
  }

  public static void main(String[] args) throws Throwable {
    new PCFMappingWriterMain().execute(args);
  }

  @Override
  protected String getShortName() {
    return "PCFMappingWriter";
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(OUT_DIR);
    options.addOption(XSLT);
  }

  /**
   * Constructs the PCFMappingWriter, which starts the table metadata factory before running
   * @param cmdLine command line argument list
   * @return PCFMappingWriter
   */
  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    File destDir = new File(cmdLine.getOptionValue(OUT_DIR.getOpt()));
    File csvXslt = null;
    // -xslt is optional. A null value makes the writer load its default transform.
    if (cmdLine.hasOption(XSLT.getOpt())) {
      csvXslt = new File(cmdLine.getOptionValue(XSLT.getOpt()));
    }

    PCFMappingWriter pcfMappingWriter = new PCFMappingWriter(destDir, csvXslt) {
      @Override
      public void runTool() throws Exception {
        // The table metadata factory is started before any mapping is written. Database field
        // details for persistent entities are gathered while mappings are written.
        DatabaseDependencies.getTableMetadataFactory().start();
        super.runTool();
      }
    };
    return pcfMappingWriter;
  }
}
