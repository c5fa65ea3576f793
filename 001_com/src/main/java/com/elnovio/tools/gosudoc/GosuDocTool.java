/*
 * Command-line tool that generates GosuDoc HTML. It reads a required destination directory and an
 * optional comma-separated list of input directories, and logs product name and version details.
 * It then drives a writer class, loaded by name through reflection. createTool must run before
 * runTool, because it fills the two path fields that runTool reads.
 */
package com.elnovio.tools.gosudoc;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.lang.reflect.ReflectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class GosuDocTool extends ConfigToolMain implements ConfigTool {
  private static final Option GOSUDOC_DIR_OPT;
  private static final Option GOSUDOC_INPUT_DIRS_OPT;
  private String _outputDir;
  private String _inputDirs;

  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  protected ConfigTool createTool(CommandLine cmdLine) {
    // A file separator is appended so the output path ends in one; the option is required, so a
    // value is expected here.
    this._outputDir = cmdLine.getOptionValue(GOSUDOC_DIR_OPT.getOpt()) + File.separator;
    String inputDirs = cmdLine.getOptionValue(GOSUDOC_INPUT_DIRS_OPT.getOpt());
    // The separator is added to the whole list before it is split, so with 'a,b' only the last
    // entry, 'b', gains a trailing separator.
    this._inputDirs = inputDirs == null ? null : inputDirs + File.separator;
    return this;
  }

  protected String getShortName() {
    return "GosuDoc2";
  }

  @Override
  protected void addOptions(Options options) {
    options.addOption(GOSUDOC_DIR_OPT);
    options.addOption(GOSUDOC_INPUT_DIRS_OPT);
  }

  public String getLongName() {
    return "Elnovio GosuDoc Generator";
  }

  public void runTool() throws Exception {
    PLLoggerCategory.CONFIG.info("Writing gosudoc to " + this._outputDir);
    PLLoggerCategory.CONFIG.info("Product Name: " + Version.getAppName());
    PLLoggerCategory.CONFIG.info("Product Version: " + Version.getAppVersion());
    PLLoggerCategory.CONFIG.info("Customer Version: " + Version.getCustomerVersion());
    File outputFile = new File(this._outputDir);
    List<File> inputFiles = new ArrayList<>();
    // A missing inputdirs option yields an empty list rather than null.
    String[] inputDirNames = _inputDirs == null ? new String[0] : _inputDirs.split(",");

    for (String fileName : inputDirNames)
      inputFiles.add(new File(fileName));

    // The writer is built by class name with a single null constructor argument. It is configured
    // through named properties, including one external documentation root, before write is
    // invoked.
    Object writer = ReflectUtil.construct("gw.gosudoc.GSDocHTMLWriter", new Object[]{null});
    ReflectUtil.setProperty(writer, "Output", outputFile);
    ReflectUtil.setProperty(writer, "InputDirs", inputFiles);
    ReflectUtil.setProperty(writer, "ExternalDocs", new String[]{"https://docs.oracle.com/en/java/javase/11/docs/api"});
    ReflectUtil.invokeMethod(writer, "write");
  }

  public static void main(String[] args) throws Throwable {
    (new GosuDocTool()).execute(args);
    // System.exit ends the JVM even if other non-daemon threads are still running after
    // generation.
    System.exit(0);
  }

  static {
    // OptionBuilder keeps its settings in static state. Each create call builds an option from the
    // calls just before it and then resets them, so each chain of calls must stay together.
    OptionBuilder.withArgName("destdir");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("Destination of gosudoc output");
    GOSUDOC_DIR_OPT = OptionBuilder.create("destdir");
    OptionBuilder.withArgName("inputdirs");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Comma separated list of input directories");
    GOSUDOC_INPUT_DIRS_OPT = OptionBuilder.create("inputdirs");
  }
}
