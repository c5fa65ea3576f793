/*
 * Command-line entry point of the configuration upgrader. It parses four required options (app
 * name and input, active and target directories), an interactive flag and an optional step list
 * class, and checks that each directory exists. It opens the input and target trees read-only and
 * resolves a step list class from their platform codenames. Only after a step list is found does
 * it copy the input tree into the active directory, skipping excluded directories. It then reopens
 * that copy writably and hands everything to ConfigUpgrader.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.upgrade2.merge.ConfigMergeList;

import gw.lang.Gosu;
import gw.pl.logging.LoggerFactory;
import gw.pl.main.SimpleToolMain;
import gw.pl.util.ArgCheck;

import java.util.Properties;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Configuration upgrade tool's main class.
 */
public class ConfigUpgraderMain extends SimpleToolMain {

  private static final Option APP_NAME;
  private static final Option INPUT_CONFIG;
  private static final Option ACTIVE_CONFIG;
  private static final Option INTERACTIVE;
  private static final Option TARGET_CONFIG;
  private static final Option UPDGRADE_CLASS;

  public static void main(String[] args) throws Exception {
    // Gosu, logging and config file access are set up before the tool runs; the process exit code
    // is the ordinal of the result returned by execute.
    Gosu.init();
    configureLoggerFactory();
    System.setProperty("gw.internal.resourcelocators.targetModule", "configuration");
    ConfigFileAccess.init();
    System.exit(new ConfigUpgraderMain().execute(args).ordinal());
  }

  static {

    // OptionBuilder keeps its settings in static state that create consumes and resets, so each
    // option's calls must stay grouped immediately before its create.
    OptionBuilder.withDescription("application name");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    APP_NAME = OptionBuilder.create("appName");

    OptionBuilder.withDescription("customer configuration to upgrade");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    INPUT_CONFIG = OptionBuilder.create("inputConfig");

    OptionBuilder.withDescription("active directory for the upgrader to work in");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    ACTIVE_CONFIG = OptionBuilder.create("activeConfig");

    OptionBuilder.withDescription("interactive mode");
    // This option takes no argument and is not required; its presence alone turns on interactive
    // mode.
    INTERACTIVE = OptionBuilder.create("interactive");

    OptionBuilder.withDescription("upgrade target configuration");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    TARGET_CONFIG = OptionBuilder.create("targetConfig");

    OptionBuilder.withDescription("a class name for the upgrade steps list (either fully qualified or within )");
    OptionBuilder.hasArg();
    UPDGRADE_CLASS = OptionBuilder.create("upgradeClass");
  }

  @Override
  protected void addOptions(Options options) {
    super.addOptions(options);
    options.addOption(APP_NAME);
    options.addOption(INPUT_CONFIG);
    options.addOption(ACTIVE_CONFIG);
    options.addOption(TARGET_CONFIG);
    options.addOption(INTERACTIVE);
    options.addOption(UPDGRADE_CLASS);
  }

  @Override
  protected boolean validateOptions(CommandLine cmdLine) {
    _appName = cmdLine.getOptionValue(APP_NAME.getOpt());

    _inputConfig = TPath.parse(cmdLine.getOptionValue(INPUT_CONFIG.getOpt()));
    // The checks are combined with &= rather than &&, so every directory is checked and every
    // invalid one is logged in a single run.
    boolean valid = dirValid(_inputConfig, INPUT_CONFIG.getOpt());

    _activeConfig = TPath.parse(cmdLine.getOptionValue(ACTIVE_CONFIG.getOpt()));
    valid &= dirValid(_activeConfig, ACTIVE_CONFIG.getOpt());

    _interactive = cmdLine.hasOption(INTERACTIVE.getOpt());

    _targetConfig = TPath.parse(cmdLine.getOptionValue(TARGET_CONFIG.getOpt()));
    valid &= dirValid(_targetConfig, TARGET_CONFIG.getOpt());

    _upgradeClass = cmdLine.getOptionValue(UPDGRADE_CLASS.getOpt());
    return valid;
  }

  protected void doExecute(CommandLine cmdLine) throws Exception {
    TDirectory inputConfigDir = _factory.dir("/").dir(_inputConfig);
    TDirectory activeConfigDir = _factory.dir("/").dir(_activeConfig);

    // Refuses an active directory inside the input tree, since copying the input into it would
    // copy the tree into itself.
    if (activeConfigDir.isChildOf(inputConfigDir)) {
      throw new IllegalStateException("Input directory (" + inputConfigDir.toPath().toString() + ") is a parent of the active directory (" + activeConfigDir.toPath().toString()  + ")." + "\n" +
          "Please check the property \"upgrader.priorversion.dir\" in upgrader.properties.");
    }


    // the input and target configs are opened read-only;
    // the upgrade itself works on a copy in the active directory

    IAppConfig inputAppConfig = AppConfigFactory.createAppConfig(_pfs, _inputConfig, _appName, true);
    IAppConfig targetAppConfig = AppConfigFactory.createAppConfig(_pfs, _targetConfig, _appName, true);

    // Example: codenames "Diamond" and "Emerald" give
    // com.elnovio.tools.upgrade2.diamond.DiamondToEmeraldConfigUpgraderStepList, unless
    // upgradeClass was supplied.
    String stepListClassName = getBaseStepListName(inputAppConfig.getPlatformCodename(), targetAppConfig.getPlatformCodename());

    try {
      Class<? extends IConfigUpgraderStepList> stepListClass = getStepListClass(stepListClassName);
      _stepList = getStepList(_appName, stepListClass);
    } catch (ClassNotFoundException ex) {

      // The message depends on whether the missing class was derived from the codenames or named
      // by the user; either way the process exits with status 1 before anything is copied.
      if (_upgradeClass == null) {
        UpgraderLogger.error("Upgrade of " + _appName + " from "
            + inputAppConfig.getPlatformCodename() + " to "
            + targetAppConfig.getPlatformCodename() + " is not supported.");
      } else {
        UpgraderLogger.error("Upgrader steps class " + _upgradeClass + " is not found.");
      }
      System.exit(1);
      return;
    }

    UpgraderLogger.info("Copying app config from " + inputConfigDir.path() + " to " + activeConfigDir.path());

    // Copy the input config to the active config module by module, leaving out the excluded directories.
    copyInputToActive(inputConfigDir, activeConfigDir);

    // Opened writable, unlike the input and target, because the steps change this copy.
    IAppConfig activeAppConfig = AppConfigFactory.createAppConfig(_pfs, _activeConfig, _appName, false);

    new ConfigUpgrader(_appName, activeAppConfig, targetAppConfig, _stepList, _interactive ? RunSkip.INTERACTIVE : RunSkip.DEFAULT).execute();
  }


  /**
   * Copies the top-level files, then each direct subdirectory whose path relative to the input
   * root is not in EXCLUDE_FROM_COPY_DIRS. The modules directory is copied module by module so
   * that each module's own exclusions apply; any other directory is merged whole.
   */
  static void copyInputToActive(TDirectory inputConfigDir, TDirectory activeConfigDir) throws TIoException {
    activeConfigDir.ensureExists();

    copyFiles(inputConfigDir, activeConfigDir);

    for (TDirectory inputDir : inputConfigDir.list().dirs()) {
      TPath inputPath = inputDir.toPath().pathFrom(inputConfigDir.toPath());
      if (!ConfigMergeList.EXCLUDE_FROM_COPY_DIRS.contains(inputPath)) {
        String entryName = inputDir.name();
        if ("modules".equals(entryName)) {
          TDirectory activeModulesDir = activeConfigDir.dir("modules").ensureExists();
          copyModulesToActive(inputDir, activeModulesDir);
        } else {
          inputDir.mergeTo(activeConfigDir.dir(entryName));
        }
      }
    }
  }

  /**
   * Copies the loose files in the modules directory, then each module directory into a same-named
   * directory that is created if missing.
   */
  private static void copyModulesToActive(TDirectory inputModulesDir, TDirectory activeModulesDir) throws TIoException {
    activeModulesDir.ensureExists();
    copyFiles(inputModulesDir, activeModulesDir);
    for (TDirectory inputModuleDir : inputModulesDir.list().dirs()) {
      TDirectory activeModuleDir = activeModulesDir.dir(inputModuleDir.name()).ensureExists();
      copyModuleToActive(inputModuleDir, activeModuleDir);
    }
  }

  private static void copyModuleToActive(TDirectory inputModuleDir, TDirectory activeModuleDir) throws TIoException {
    activeModuleDir.ensureExists();
    copyFiles(inputModuleDir, activeModuleDir);
    // Only direct children are checked against MODULE_EXCLUDE_DIRS, so an entry there excludes a
    // whole first-level subdirectory of every module; deeper directories are merged along with
    // their parent.
    for (TDirectory inputDir : inputModuleDir.list().dirs()) {
      TPath inputPath = inputDir.toPath().pathFrom(inputModuleDir.toPath());
      if (!ConfigMergeList.MODULE_EXCLUDE_DIRS.contains(inputPath)) {
        inputDir.mergeTo(activeModuleDir.dir(inputDir.name()));
      }
    }

  }

  /**
   * Copies only files directly inside inputDir; subdirectories are handled by the callers.
   */
  private static void copyFiles(TDirectory inputDir, TDirectory activeDir) throws TIoException {
    for (TFile inputFile : inputDir.list().files()) {
      inputFile.copyTo(activeDir.file(inputFile.name()));
    }
  }

  private String _appName;
  private TPath _inputConfig;
  private TPath _activeConfig;

  private TPath _targetConfig;
  private IConfigUpgraderStepList _stepList;
  private boolean _interactive;
  private String _upgradeClass = null;

  /**
   * The directory checks, the copy and the app configs all run on this physical file system;
   * _factory resolves directories on it.
   */
  private PhysicalFileSystem _pfs = PhysicalFileSystem.instance;
  private TFileFactory _factory = new TFileFactory(_pfs);

  @Override
  protected String getName() {
    return "Elnovio Configuration Upgrader";
  }

  public boolean dirValid(TPath path, String name) {
    ArgCheck.nonNull(path, "path");
    // The path is resolved under the factory's root directory "/".
    TDirectory dir = _factory.dir("/").dir(path);
    String errorMsg = null;
    if (!dir.exists()) {
      errorMsg = "Directory " + dir + " does not exist!";
    }

    if (errorMsg != null) {
      UpgraderLogger.error("Invalid value for " + name + ". " + errorMsg);
      return false;
    }
    return true;
  }

  public static void configureLoggerFactory() {
    Properties props = new Properties();
    // Sends everything at DEBUG and above to the console, each line formatted as an ISO 8601
    // timestamp, the level and the message.
    props.setProperty("log4j.rootCategory", "DEBUG, Console");

    props.setProperty("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
    props.setProperty("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
    props.setProperty("log4j.appender.Console.layout.ConversionPattern", "%d{ISO8601} %p %m%n");

    LoggerFactory.configure(props);
  }

  // load the step list class by its fully qualified name
  Class<? extends IConfigUpgraderStepList> getStepListClass( String stepListClassName ) throws ClassNotFoundException, ClassCastException {
    Class<?> clazz = Class.forName( stepListClassName );
    // asSubclass throws ClassCastException when the named class does not implement
    // IConfigUpgraderStepList.
    return clazz.asSubclass(IConfigUpgraderStepList.class);
  }

  // prefer an app-specific step list (app name prefix) in the same package, else fall back to the given class
  IConfigUpgraderStepList getStepList(String appName, Class<? extends IConfigUpgraderStepList> stepListClass) throws InstantiationException, IllegalAccessException {
    // Example: appName "cc" with base class ...diamond.DiamondToEmeraldConfigUpgraderStepList
    // gives ...diamond.CCDiamondToEmeraldConfigUpgraderStepList; if that class does not exist, a
    // warning is logged and the base class is instantiated instead.
    String clazzName = stepListClass.getPackage().getName() + "." + appName.toUpperCase() + stepListClass.getSimpleName();
    try {
      stepListClass = (Class<? extends IConfigUpgraderStepList>) Class.forName(clazzName).asSubclass(IConfigUpgraderStepList.class);
    }
    catch (ClassNotFoundException e) {
      UpgraderLogger.warn("Failed to locate stepListClass "+ clazzName +". Skipping the step.");
    }

    return stepListClass.newInstance();
  }

  // the explicitly given class, or the name derived from the input and target platform codenames
  String getBaseStepListName( String inputPlatformCodename, String targetPlatformCodename ) {
    // An explicit upgradeClass takes precedence over the derived name.
    if( _upgradeClass != null ) {
      return _upgradeClass;
    }

    return "com.elnovio.tools.upgrade2."
            + inputPlatformCodename.toLowerCase()
            + "."
            + inputPlatformCodename
            + "To"
            + targetPlatformCodename
            + "ConfigUpgraderStepList";
  }
}
