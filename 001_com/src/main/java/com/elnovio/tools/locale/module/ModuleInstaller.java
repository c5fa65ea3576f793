/*
 * Command-line tool that installs, upgrades or uninstalls a localized module zip, and requires the
 * SHUTDOWN run level. createTool reads the required moduleFile option and the optional
 * installType, which defaults to "install". runTool then sets up the shared ModuleInstallerContext
 * and runs the module's installation steps through StepRunner. It reverts them on a false result
 * or an exception, logs the results and clears the context. The process exits with -1 whenever the
 * steps did not report success.
 */
package com.elnovio.tools.locale.module;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.locale.module.step.InstallType;
import com.elnovio.tools.locale.module.step.StepRunner;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.api.system.server.Runlevel;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ModuleInstaller extends ConfigToolMain implements ConfigTool {

  public final static Option installType;
  static {
    // OptionBuilder is a static builder that holds state between calls, so each option's with/has
    // calls must come right before its own create.
    OptionBuilder.withArgName("installType");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Module install type. Valid options are 'install', 'upgrade', or 'uninstall'");
    installType = OptionBuilder.create("installType");
    OptionBuilder.withArgName("moduleFile");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("The filename of the module zip file.");
    moduleFileName = OptionBuilder.create("moduleFile");
  }


  public final static Option moduleFileName;

  private String _moduleName;

  private InstallType _installType;

  @Override
  protected void addOptions(Options options) {
    options.addOption(moduleFileName);
    options.addOption(installType);
  }


  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    _moduleName = cmdLine.getOptionValue(moduleFileName.getOpt());

    // When the option is absent, "install" is used. InstallType.fromString then maps the text to
    // the type.
    final String installParam = cmdLine.getOptionValue(installType.getOpt(), "install");

    _installType = InstallType.fromString(installParam);

    // Log to console
    System.out.println(_moduleName);
    System.out.println(_installType);

    return this;
  }

  @Override
  protected String getShortName() {
    return "Module Installer";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.SHUTDOWN;
  }

  public static void main(String[] args)
      throws Throwable {

    new ModuleInstaller().execute(args);
  }

  @Override
  public void runTool()
      throws Exception {

    ModuleInstallerUtil.setInstallerLogger(false);

    PLLoggerCategory.GLOBALIZATION_INSTALLER.info("Start Module Installer");

    boolean success = false;

    try {
      // Must run before getLocalizedModule, which reads the module that init set up.
      ModuleInstallerContext.init(_moduleName, _installType);

      LocalizedModule module = ModuleInstallerContext.getLocalizedModule();

      StepRunner.init(module.getInstallationNode());
      try {
        success = StepRunner.execute();

        // A false result triggers the same revert as a thrown exception.
        if (!success) {
          StepRunner.revert();
        }

      } catch (Exception e) {
        PLLoggerCategory.GLOBALIZATION_INSTALLER.error(e.getMessage(), e);
        // revert changes
        StepRunner.revert();
      }

      StepRunner.logResults();

      // Skipped if anything above throws out of the outer try. The outer catch then only logs.
      ModuleInstallerContext.clear();
    } catch (Exception e) {
      PLLoggerCategory.GLOBALIZATION_INSTALLER.error(e.getMessage(), e);
    }

    PLLoggerCategory.GLOBALIZATION_INSTALLER.info("End Module Installer");
    // success stays false when setup, the steps or the revert path failed, so each of those ends
    // in exit code -1.
    if (!success) {
      System.exit(-1);
    }
  }

  @Override
  public String getLongName() {
    return "Module Installer";
  }

}
