/*
 * Command-line entry point for the upgrader. It reads the app name, the input, active and target
 * config directories, and an optional interactive flag, and it checks that the three directories
 * exist. It opens the input and target configs read-only, copies the input into the active
 * directory and runs ConfigUpgrader on that copy. The step list class is found by reflection from
 * the input config's platform codename, and an app-specific variant is used when one exists.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.logging.LoggerFactory;
import com.elnovio.main.SimpleToolMain;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.TypeSystem;

import java.util.Properties;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ConfigUpgraderMain extends SimpleToolMain {
  public static void main(String[] args) throws Exception {
    configureLoggerFactory();
    // The process exit status is the ordinal of the result that execute returns.
    System.exit(new ConfigUpgraderMain().execute(args).ordinal());
  }

  private static final Option APP_NAME;

  static {
    OptionBuilder.withDescription("application name");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    APP_NAME = OptionBuilder.create("appName");
  }

  private static final Option INPUT_CONFIG;

  static {
    OptionBuilder.withDescription("customer configuration to upgrade");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    INPUT_CONFIG = OptionBuilder.create("inputConfig");
  }

  private static final Option ACTIVE_CONFIG;

  static {
    OptionBuilder.withDescription("active directory for the upgrader to work in");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    ACTIVE_CONFIG = OptionBuilder.create("activeConfig");
  }

  private static final Option INTERACTIVE;

  static {
    OptionBuilder.withDescription("interactive mode");
    // With no hasArg this option is a plain flag, and its presence alone turns interactive mode
    // on.
    INTERACTIVE = OptionBuilder.create("interactive");
  }

  private static final Option TARGET_CONFIG;

  static {
    OptionBuilder.withDescription("upgrade target configuration");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    TARGET_CONFIG = OptionBuilder.create("targetConfig");
  }


  private PhysicalFileSystem _pfs = new PhysicalFileSystem();
  private TFileFactory _factory = new TFileFactory(_pfs);

  private String _appName;

  private TPath _inputConfig;

  private TPath _activeConfig;

  private TPath _targetConfig;

  private IConfigUpgraderStepList _stepList;

  private boolean _interactive;

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(APP_NAME);
    options.addOption(INPUT_CONFIG);
    options.addOption(ACTIVE_CONFIG);
    options.addOption(TARGET_CONFIG);
    options.addOption(INTERACTIVE);
  }


  @Override
  protected boolean validateOptions(CommandLine cmdLine) {
    _appName = cmdLine.getOptionValue(APP_NAME.getOpt());

    _inputConfig = TPath.parse(cmdLine.getOptionValue(INPUT_CONFIG.getOpt()));
    // The checks are joined with &= rather than &&, so every directory is checked and each bad one
    // is logged, not only the first.
    boolean valid = dirValid(_inputConfig, INPUT_CONFIG.getOpt());

    _activeConfig = TPath.parse(cmdLine.getOptionValue(ACTIVE_CONFIG.getOpt()));
    valid &= dirValid(_activeConfig, ACTIVE_CONFIG.getOpt());

    _interactive = cmdLine.hasOption(INTERACTIVE.getOpt());

    _targetConfig = TPath.parse(cmdLine.getOptionValue(TARGET_CONFIG.getOpt()));
    valid &= dirValid(_targetConfig, TARGET_CONFIG.getOpt());

    return valid;
  }

  protected void doExecute(CommandLine cmdLine) throws Exception {
    // Option paths are resolved from the file system root.
    TDirectory inputConfigDir = _factory.dir("/").dir(_inputConfig);
    TDirectory activeConfigDir = _factory.dir("/").dir(_activeConfig);

    IAppConfig inputAppConfig = AppConfigFactory.createAppConfig(_pfs, _inputConfig, _appName, true);
    IAppConfig targetAppConfig = AppConfigFactory.createAppConfig(_pfs, _targetConfig, _appName, true);

    // Check for upgrade classes specific to codename and app
    String stepListClassName = getBaseStepListName(inputAppConfig.getPlatformCodename());
    // The step list is resolved before the copy, so an unknown codename throws before anything is
    // written to the active directory.
    Class<? extends IConfigUpgraderStepList> stepListClass = getStepListClass(stepListClassName);
    _stepList = getStepList(_appName, stepListClass);

    UpgraderLogger.info("Copying app config from " + inputConfigDir.path() + " to " + activeConfigDir.path());
    IAppConfig activeAppConfig = inputAppConfig.copyTo(activeConfigDir);

    TypeSystem.initDefaultEnvironment();
    // Interactive mode prompts before every step; otherwise every step runs.
    new ConfigUpgrader(_appName, activeAppConfig, targetAppConfig, _stepList, _interactive ? RunSkip.INTERACTIVE : RunSkip.DEFAULT).execute();
  }

  protected String getName() {
    return "Elnovio Configuration Upgrader";
  }

  public boolean dirValid(TPath path, String name) {
    ArgCheck.nonNull(path, "path");
    TDirectory dir = _factory.dir("/").dir(path);

    String errorMsg = null;
    // Only existence is checked, so a path that exists but is a file may also pass, depending on
    // how the file system reports it.
    if (!dir.exists()) {
      errorMsg = "Directory " + dir + " does not exist!";
    }

    if (errorMsg != null) {
      UpgraderLogger.error("Invalid value for " + name + ". " + errorMsg);
      return false;
    } else {
      return true;
    }
  }

  public static void configureLoggerFactory() {
    Properties props = new Properties();
    // Sends all DEBUG-and-above output to the console, formatted as ISO8601 time, level and
    // message.
    props.setProperty("log4j.rootCategory", "DEBUG, Console");
    props.setProperty("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
    props.setProperty("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
    props.setProperty("log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n");
    LoggerFactory.configure(props);
  }

  Class<? extends IConfigUpgraderStepList> getStepListClass(String stepListClassName) throws ClassNotFoundException, ClassCastException {
    // This throws ClassNotFoundException when no class has this name and ClassCastException when
    // the class does not implement IConfigUpgraderStepList.
    Class<?> clazz = Class.forName(stepListClassName);
    return clazz.asSubclass(IConfigUpgraderStepList.class);
  }

  IConfigUpgraderStepList getStepList(String appName, Class<? extends IConfigUpgraderStepList> stepListClass) throws InstantiationException, IllegalAccessException {
    // Check for upgrade classes specific to an app in the same package as the default step list
    String pkg = stepListClass.getPackage().getName();
    String name = stepListClass.getSimpleName();
    try {
      // The app-specific class name is the upper-cased app name prefixed to the base simple name
      // in the same package. For example, appName "cc" gives
      // ...bedrock.CCBedrockToCarbonConfigUpgraderStepList. If no such class exists, the empty
      // catch keeps the base class.
      stepListClass = Class.forName(pkg + "." + appName.toUpperCase() + name).asSubclass(IConfigUpgraderStepList.class);
    } catch (ClassNotFoundException e) {
    }
    // Either class needs an accessible no-argument constructor.
    return stepListClass.newInstance();
  }

  /**
   * The package uses the lower-cased codename while the class name keeps its case: "Bedrock" gives
   * com.elnovio.tools.upgrade2.bedrock.BedrockToCarbonConfigUpgraderStepList.
   */
  String getBaseStepListName(String inputPlatformCodename) {
    return "com.elnovio.tools.upgrade2." + inputPlatformCodename.toLowerCase() + "." + inputPlatformCodename + "ToCarbonConfigUpgraderStepList";
  }
}
