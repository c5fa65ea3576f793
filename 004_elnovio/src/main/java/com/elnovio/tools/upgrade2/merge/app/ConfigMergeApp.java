/*
 * Command-line entry point that parses options, builds the merge controller and shows its window.
 * main first sets up console logging, then the inherited execute parses the arguments against the
 * options registered in addOptions and calls doExecute. doExecute sets the look and feel, strips
 * quotes from the tool commands and paths, and passes everything to startFrame on the real file
 * system. startController builds the active and target app configs, logs the settings, wraps the
 * tool commands in a SystemAppUtil, and returns a controller whose sized frame is not yet visible;
 * startFrame only shows it.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.logging.LoggerFactory;
import com.elnovio.main.SimpleToolMain;
import com.elnovio.studio.plaf.StudioWindowsLAF;
import com.elnovio.tools.upgrade2.AppConfigFactory;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Displays the Config Merge GUI that is used to handle upgrading an application from one version to the next.
 */
public class ConfigMergeApp extends SimpleToolMain {
  /**
   * Built once in the static block below, then registered in addOptions.
   */
  private static final Option APP_NAME;
  private static final Option TARGET_CONFIG;
  private static final Option ACTIVE_CONFIG;
  private static final Option EDITOR_UTIL_EXECUTABLE;
  private static final Option DIFF_UTIL_EXECUTABLE;
  private static final Option MERGE_UTIL_EXECUTABLE;
  private static final Option MERGE_UTIL_ARG_ORDER;
  private static final Option EXCLUDE_PATTERN;

  static {
    // OptionBuilder keeps its settings in static state until create() builds the option and clears
    // them. Each group of calls must therefore end in create() before the next group starts.
    OptionBuilder.withDescription("application name");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    APP_NAME = OptionBuilder.create("appName");

    OptionBuilder.withDescription("target base configuration");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    TARGET_CONFIG = OptionBuilder.create("targetConfig");

    OptionBuilder.withDescription("upgraded customer configuration");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    ACTIVE_CONFIG = OptionBuilder.create("activeConfig");

    OptionBuilder.withDescription("editor application command");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    EDITOR_UTIL_EXECUTABLE = OptionBuilder.create("editorTool");

    OptionBuilder.withDescription("diff application command");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    DIFF_UTIL_EXECUTABLE = OptionBuilder.create("diffTool");

    OptionBuilder.withDescription("merge application command");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    MERGE_UTIL_EXECUTABLE = OptionBuilder.create("mergeTool");

    OptionBuilder.withDescription("the order in which to pass the arguments to the merge/diff application");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    MERGE_UTIL_ARG_ORDER = OptionBuilder.create("mergeToolArgOrder");

    OptionBuilder.withDescription("a regex pattern for file paths to consider as unmergeable");
    OptionBuilder.hasArg();
    // The only optional option here. When it is absent, getOptionValue returns null and that null
    // is passed on as the exclude pattern.
    EXCLUDE_PATTERN = OptionBuilder.create("excludePattern");
  }

  public static void main(String[] args) throws Exception {
    // Runs before execute, so messages logged during parsing and startup reach the console.
    configureLoggerFactory();
    new ConfigMergeApp().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    // Calls the base method first so its options stay registered next to these.
    super.addOptions(options);
    options.addOption(APP_NAME);
    options.addOption(ACTIVE_CONFIG);
    options.addOption(TARGET_CONFIG);
    options.addOption(EDITOR_UTIL_EXECUTABLE);
    options.addOption(DIFF_UTIL_EXECUTABLE);
    options.addOption(MERGE_UTIL_EXECUTABLE);
    options.addOption(MERGE_UTIL_ARG_ORDER);
    options.addOption(EXCLUDE_PATTERN);
  }

  @Override
  protected void doExecute(CommandLine cmdLine) throws Exception {
    StudioWindowsLAF.setLookAndFeel();
    // Stripping is safe here because the parser rejects a command line that lacks any required
    // option, so these values are never null. The app name and the exclude pattern are passed on
    // without stripping.
    String editorTool = stripQuotes(cmdLine.getOptionValue(EDITOR_UTIL_EXECUTABLE.getOpt()));
    String diffTool = stripQuotes(cmdLine.getOptionValue(DIFF_UTIL_EXECUTABLE.getOpt()));
    String mergeTool = stripQuotes(cmdLine.getOptionValue(MERGE_UTIL_EXECUTABLE.getOpt()));
    String mergeToolArgOrder = stripQuotes(cmdLine.getOptionValue(MERGE_UTIL_ARG_ORDER.getOpt()));
    String appName = cmdLine.getOptionValue(APP_NAME.getOpt());
    // Quotes are removed before parsing, so a quoted path becomes a plain TPath.
    TPath activeConfigRoot = TPath.parse(stripQuotes(cmdLine.getOptionValue(ACTIVE_CONFIG.getOpt())));
    TPath targetConfigRoot = TPath.parse(stripQuotes(cmdLine.getOptionValue(TARGET_CONFIG.getOpt())));
    String excludePattern = cmdLine.getOptionValue(EXCLUDE_PATTERN.getOpt());
    // Uses the physical file system. startController accepts any FileSystem, so other code can
    // supply a different one.
    startFrame(appName, new PhysicalFileSystem(), activeConfigRoot, targetConfigRoot, editorTool, diffTool, mergeTool, mergeToolArgOrder, excludePattern);
  }

  static ConfigMergeController startController(String appName, FileSystem fs, TPath activeConfigRoot, TPath targetConfigRoot,
                                               String editorTool, String diffTool, String mergeTool, String mergeToolArgOrder, String excludePattern) throws IOException {
    // Both configs are built with the same app name and the same flag, differing only in their
    // root path.
    IAppConfig activeConfig = AppConfigFactory.createAppConfig(fs, activeConfigRoot, appName, false);
    IAppConfig targetConfig = AppConfigFactory.createAppConfig(fs, targetConfigRoot, appName, false);

    UpgraderLogger.info("  working directory: " + activeConfig.getRoot().path());
    UpgraderLogger.info("   target directory: " + targetConfig.getRoot().path());
    UpgraderLogger.info("        editor tool: " + editorTool);
    UpgraderLogger.info("          diff tool: " + diffTool);
    UpgraderLogger.info("         merge tool: " + mergeTool);
    UpgraderLogger.info("diff tool arg order: " + mergeToolArgOrder);
    SystemAppUtil systemAppUtil = new SystemAppUtil(editorTool, diffTool, mergeTool, mergeToolArgOrder);
    ConfigMergeController controller = new ConfigMergeController(appName, activeConfig, targetConfig, systemAppUtil, excludePattern);
    // Sets the window to 1000 by 720 pixels. EXIT_ON_CLOSE ends the JVM when the window closes.
    controller.getFrame().setSize(1000, 720);
    controller.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    return controller;
  }

  private static void startFrame(String appName, FileSystem fs, TPath activeConfigRoot, TPath targetConfigRoot,
                                 String editorTool, String diffTool, String mergeTool, String mergeToolArgOrder, String excludePattern) throws IOException {
    ConfigMergeController controller = startController(appName, fs, activeConfigRoot, targetConfigRoot, editorTool, diffTool, mergeTool, mergeToolArgOrder, excludePattern);
    controller.getFrame().setVisible(true);
  }

  @Override
  protected String getName() {
    return "ConfigMerge (UI)";
  }

  /**
   * Removes any run of single or double quotes from both ends, separately, so the two ends need
   * not match. For example, "'abc\"" becomes abc, while a"b keeps its inner quote. An input made
   * only of quotes, such as two double quotes, leaves st equal to len and returns an empty string.
   * The original instance is returned when nothing is stripped, and null input throws.
   */
  public String stripQuotes(String s) {
    int st = 0;
    int len = s.length();
    char[] val = s.toCharArray();
    while ((st < len) && (val[st] == '"' || val[st] == '\'')) st++;
    while ((st < len) && (val[len - 1] == '"' || val[len - 1] == '\'')) len--;
    return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
  }

  /**
   * Sends every message at DEBUG level and above to the console, each line showing an ISO 8601
   * timestamp, the level and the message.
   */
  private static void configureLoggerFactory() {
    Properties props = new Properties();
    props.setProperty("log4j.rootCategory", "DEBUG, Console");
    props.setProperty("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
    props.setProperty("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
    props.setProperty("log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n");
    LoggerFactory.configure(props);
  }
}
