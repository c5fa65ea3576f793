/*
 * Starts a Swing tool for merging an upgraded customer configuration with a target base
 * configuration. main sets up console logging and then hands the arguments to the inherited
 * execute. addOptions declares the flags that doExecute reads back. doExecute strips quotes from
 * most values and passes everything to startFrame. startFrame delegates to startController, which
 * builds both app configurations, the external-tool launcher and the controller, and only then
 * shows the window. startController does not make the frame visible.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.AppConfigFactory;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.pl.logging.LoggerFactory;
import gw.pl.main.SimpleToolMain;

import java.io.IOException;
import java.util.Properties;

import javax.swing.WindowConstants;

import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ConfigMergeApp extends SimpleToolMain {

  /**
   * Seven options are marked isRequired and three are optional. Each OptionBuilder chain must end
   * in create before the next begins, because OptionBuilder keeps its settings in static state.
   * create sets the flag name, so this one is given as -appName.
   */
  private static final Option APP_NAME = OptionBuilder
    .withDescription("application name")
    .hasArg()
    .isRequired()
    .create("appName");

  private static final Option TARGET_CONFIG = OptionBuilder
    .withDescription("target base configuration")
    .hasArg()
    .isRequired()
    .create("targetConfig");

  private static final Option ACTIVE_CONFIG = OptionBuilder
    .withDescription("upgraded customer configuration")
    .hasArg()
    .isRequired()
    .create("activeConfig");

  private static final Option EDITOR_UTIL_EXECUTABLE = OptionBuilder
    .withDescription("editor application command")
    .hasArg()
    .isRequired()
    .create("editorTool");

  private static final Option DIFF_UTIL_EXECUTABLE = OptionBuilder
    .withDescription("diff application command")
    .hasArg()
    .isRequired()
    .create("diffTool");

  private static final Option MERGE_UTIL_EXECUTABLE = OptionBuilder
    .withDescription("merge application command")
    .hasArg()
    .isRequired()
    .create("mergeTool");

  private static final Option MERGE_UTIL_ARG_ORDER = OptionBuilder
    .withDescription("the order in which to pass the arguments to the merge/diff application")
    .hasArg()
    .isRequired()
    .create("mergeToolArgOrder");

  private static final Option EXCLUDE_PATTERN = OptionBuilder
    .withDescription("a regex pattern for file paths to consider as unmergeable")
    .hasArg()
    .create("excludePattern");

  private static final Option UPGRADE_CLASS = OptionBuilder
    .withDescription("a class name for the upgrade steps list (either fully qualified or within )")
    .hasArg()
    .create("upgradeClass");

  private static final Option PRE_FORMATTED_MERGE_ENABLED = OptionBuilder
    .withDescription("a boolean parameter to enable preformatted merge, enabled by default")
    .hasArg()
    .create("preFormattedMerge");


  public static void main(String[] args) throws Exception {
    // Logging is configured first, so messages written during option handling and startup already
    // reach the console.
    configureLoggerFactory();
    new ConfigMergeApp().execute(args);
  }

  @Override
  protected void addOptions(Options options) {
    // Calling super keeps any options the base tool defines next to these ones.
    super.addOptions(options);
    options.addOption(APP_NAME);
    options.addOption(ACTIVE_CONFIG);
    options.addOption(TARGET_CONFIG);
    options.addOption(EDITOR_UTIL_EXECUTABLE);
    options.addOption(DIFF_UTIL_EXECUTABLE);
    options.addOption(MERGE_UTIL_EXECUTABLE);
    options.addOption(MERGE_UTIL_ARG_ORDER);
    options.addOption(EXCLUDE_PATTERN);
    options.addOption(UPGRADE_CLASS);
    options.addOption(PRE_FORMATTED_MERGE_ENABLED);
  }

  protected void doExecute(CommandLine cmdLine) throws Exception {
    // The look and feel is set before any Swing component is built, since components created
    // earlier keep the previous look.
    WindowsLAF.setLookAndFeel();

    String editorTool = stripQuotes(cmdLine.getOptionValue(EDITOR_UTIL_EXECUTABLE.getOpt()));
    String diffTool = stripQuotes(cmdLine.getOptionValue(DIFF_UTIL_EXECUTABLE.getOpt()));
    String mergeTool = stripQuotes(cmdLine.getOptionValue(MERGE_UTIL_EXECUTABLE.getOpt()));
    String mergeToolArgOrder = stripQuotes(cmdLine.getOptionValue(MERGE_UTIL_ARG_ORDER.getOpt()));
    // appName and excludePattern are not passed through stripQuotes, so any quotes around them are
    // kept.
    String appName = cmdLine.getOptionValue(APP_NAME.getOpt());
    TPath activeConfigRoot = TPath.parse(stripQuotes(cmdLine.getOptionValue(ACTIVE_CONFIG.getOpt())));
    TPath targetConfigRoot = TPath.parse(stripQuotes(cmdLine.getOptionValue(TARGET_CONFIG.getOpt())));
    String excludePattern = cmdLine.getOptionValue(EXCLUDE_PATTERN.getOpt());
    // When the flag is absent, the default string "true" makes this enabled. Boolean.parseBoolean
    // returns true only for a case-insensitive "true", so a value such as "yes" disables it.
    boolean preFormattedMergeEnabled = Boolean.parseBoolean(cmdLine.getOptionValue(PRE_FORMATTED_MERGE_ENABLED.getOpt(), Boolean.toString(true)));

    startFrame(appName, PhysicalFileSystem.instance, activeConfigRoot, targetConfigRoot,
        editorTool, diffTool, mergeTool, mergeToolArgOrder, excludePattern, preFormattedMergeEnabled);
  }

  static ConfigMergeController startController(String appName, FileSystem fs, TPath activeConfigRoot, TPath targetConfigRoot,
                              String editorTool, String diffTool, String mergeTool, String mergeToolArgOrder,
                              String excludePattern, boolean preFormattedMegeEnabled) throws IOException {


    // Both configurations are built the same way, each from its own root and with the same
    // appName.
    IAppConfig activeConfig = AppConfigFactory.createAppConfig(fs, activeConfigRoot, appName, false);
    IAppConfig targetConfig = AppConfigFactory.createAppConfig(fs, targetConfigRoot, appName, false);

    UpgraderLogger.info("  working directory: " + activeConfig.getRoot().path());
    UpgraderLogger.info("   target directory: " + targetConfig.getRoot().path());
    UpgraderLogger.info("        editor tool: " + editorTool);
    UpgraderLogger.info("          diff tool: " + diffTool);
    UpgraderLogger.info("         merge tool: " + mergeTool);
    UpgraderLogger.info("diff tool arg order: " + mergeToolArgOrder);

    // The four tool strings are bundled here, so the controller launches external editor, diff and
    // merge programs through this single object.
    SystemAppUtil systemAppUtil = new SystemAppUtil(editorTool, diffTool, mergeTool, mergeToolArgOrder);
    ConfigMergeController controller = new ConfigMergeController(appName, activeConfig, targetConfig, systemAppUtil, excludePattern);
    controller.setPreFormattedMergeEnabled(preFormattedMegeEnabled);
    // EXIT_ON_CLOSE ends the JVM when the user closes the window.
    controller.getFrame().setSize(1000, 720);
    controller.getFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    return controller;
  }

  private static void startFrame(String appName, FileSystem fs, TPath activeConfigRoot, TPath targetConfigRoot,
                                 String editorTool, String diffTool, String mergeTool, String mergeToolArgOrder,
                                 String excludePattern, boolean preFormattedMegeEnabled) throws IOException {

    ConfigMergeController controller = startController(appName, fs, activeConfigRoot, targetConfigRoot,
        editorTool, diffTool, mergeTool, mergeToolArgOrder, excludePattern, preFormattedMegeEnabled);

    // The frame is shown only after the controller is fully configured, so the user never sees it
    // before size and merge settings are applied.
    controller.getFrame().setVisible(true);

  }

  protected String getName() {
    return "ConfigMerge (UI)";
  }

  /**
   * Drops any run of leading and trailing ' or " characters, matched or not. For example,
   * 'C:\tool' gives C:\tool and "a' gives a. A string made only of quotes, such as two double
   * quotes, gives the empty string, because st reaches len and the second loop never runs.
   */
  public String stripQuotes(String s) {
    int st = 0, len = s.length();
    char[] val = s.toCharArray();

    while ((st < len) && (val[st] == '"' || val[st] == '\'')) {
      st++;
    }
    while ((st < len) && (val[len - 1] == '"' || val[len - 1] == '\'')) {
      len--;
    }
    // If nothing was trimmed, the original string instance is returned.
    return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
  }

  /**
   * Sends every log message at DEBUG level or above to the console. Each line holds an ISO8601
   * timestamp, the priority and the message.
   */
  private static void configureLoggerFactory(){
    Properties props = new Properties();
    props.setProperty("log4j.rootCategory", "DEBUG, Console");
    props.setProperty("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
    props.setProperty("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
    props.setProperty("log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n");
    LoggerFactory.configure(props);
  }
}
