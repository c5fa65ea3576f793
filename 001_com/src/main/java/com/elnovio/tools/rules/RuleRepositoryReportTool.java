/*
 * Command-line tool that writes the rule repository report. addOptions registers the required
 * destdir option, and createTool stores its value. runTool then loads a RuleRepository, copies the
 * bundled XSLT next to the output and writes the XML report that refers to it.
 */
package com.elnovio.tools.rules;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;
import gw.testharness.RunLevel;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * @exclude
 */
@RunLevel(Runlevel.SHUTDOWN)
public class RuleRepositoryReportTool extends ConfigToolMain implements ConfigTool {

  private static final String FILE_NAME = "RuleRepositoryReport";
  private static final String XSLT_SRC = "Report.xslt";
  private static final Option REPORT_DIR_OPT;
  /**
   * OptionBuilder keeps its settings in static state, so these calls must come before create,
   * which builds the option and resets the builder.
   */
  static
  {
    OptionBuilder.withArgName("destdir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination directory for report");
    REPORT_DIR_OPT = OptionBuilder.create("destdir");
  }

  private File _destdir;

  public static void main(String[] args) throws Throwable
  {
    new RuleRepositoryReportTool().execute(args);
  }

  @Override
  public void runTool() throws Exception
  {
    runToolsWithDest(_destdir);
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }
  
  public void runToolsWithDest(File destdir) throws IOException
  {
    // Creates the destination and any missing parents before either file is written.
    destdir.mkdirs();
    RuleRepository rules = new RuleRepository();
    rules.load();
    File xslt = new File(destdir, FILE_NAME + ".xslt");
    // Report.xslt is loaded relative to this class's package on the classpath.
    byte[] bytes = StreamUtil.getContent(getClass().getResourceAsStream(XSLT_SRC));
    // The stylesheet is written beside the XML and referenced by bare file name, so a viewer
    // opening the XML finds it in the same directory.
    FileUtil.write(xslt, bytes);
    File xml = new File(destdir, FILE_NAME + ".xml");
    RuleRepositoryXmlReport report = new RuleRepositoryXmlReport();
    // The stream is closed by try-with-resources even if writing the report throws.
    try (FileOutputStream out = new FileOutputStream(xml)) {
      report.writeReport(rules, xslt.getName(), out);
    }

    System.out.println( "Report output file: " + xml.getAbsolutePath() );
    System.out.println();
  }

  @Override
  public String getLongName()
  {
    return "Generating Rule Repository Report";
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    // The option is required, so the parser is expected to reject a command line without it before
    // this runs.
    _destdir = new File(cmdLine.getOptionValue(REPORT_DIR_OPT.getOpt()));
    return this;
  }

  @Override
  protected String getShortName() {
    return getClass().getSimpleName();
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(REPORT_DIR_OPT);
  }
}
