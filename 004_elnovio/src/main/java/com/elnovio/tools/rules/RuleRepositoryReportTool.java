/*
 * Runs from the command line, loads the rule repository and writes an XML report into the required
 * destdir directory. The bundled Report.xslt is copied alongside as RuleRepositoryReport.xslt, and
 * the XML points to it by file name. createTool stores the option value that runTool reads.
 */
package com.elnovio.tools.rules;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.util.FileUtil;

import gw.api.system.server.Runlevel;
import gw.testharness.RunLevel;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

@RunLevel(Runlevel.SHUTDOWN)
public class RuleRepositoryReportTool extends ConfigToolMain implements ConfigTool
{
  private static final String FILE_NAME = "RuleRepositoryReport";
  private static final String XSLT_SRC = "Report.xslt";
  /**
   * Built in a static block because commons-cli's OptionBuilder keeps the settings from each call
   * in static state until create consumes them.
   */
  private static final Option REPORT_DIR_OPT;

  private File _destdir;

  static {
    OptionBuilder.withArgName("destdir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination directory for report");
    REPORT_DIR_OPT = OptionBuilder.create("destdir");
  }

  public static void main(String[] args) throws Throwable
  {
    new RuleRepositoryReportTool().execute(args);
  }

  public void runTool() throws Exception
  {
    runToolsWithDest(_destdir);
  }

  public void runToolsWithDest( File destdir ) throws IOException
  {
    // Creates any missing parent directories; an existing directory is left as it is.
    destdir.mkdirs();

    RuleRepository rules = new RuleRepository();
    rules.load();

    File xslt = new File(destdir, FILE_NAME+".xslt");
    // The resource name is resolved relative to this class's package.
    byte [] bytes = StreamUtil.getContent(getClass().getResourceAsStream(XSLT_SRC));
    FileUtil.write(xslt, bytes);

    File xml = new File(destdir, FILE_NAME+".xml");
    RuleRepositoryXmlReport report = new RuleRepositoryXmlReport();
    try (FileOutputStream out = new FileOutputStream(xml)) {
      // Only the bare file name is passed, so the stylesheet reference works while both files
      // share a directory. The try block closes the stream even if writing fails.
      report.writeReport(rules, xslt.getName(), out);
    }

    System.out.println("Report output file: " + xml.getAbsolutePath());
    System.out.println();
  }

  public String getLongName()
  {
    return "Generating Rule Repository Report";
  }

  protected ConfigTool createTool(CommandLine cmdLine)
  {
    _destdir = new File(cmdLine.getOptionValue(REPORT_DIR_OPT.getOpt()));
    return this;
  }

  protected String getShortName()
  {
    return getClass().getSimpleName();
  }

  protected void addOptions(Options options)
  {
    options.addOption(REPORT_DIR_OPT);
  }
}
