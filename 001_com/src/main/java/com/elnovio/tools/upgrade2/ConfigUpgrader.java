/*
 * Runs an ordered step list over the active configuration tree. For each step it asks RunSkip
 * whether to quit, skip or run, and notifies listeners before and after the step. It builds fresh
 * MetadataInfo for metadata-aware steps, then drives the step through init, beforeStep,
 * executeOnModule for every active module, and afterStep. Each outcome is appended to a results
 * text, which is saved as steps-results.txt in the active root once the loop ends.
 */
package com.elnovio.tools.upgrade2;

import com.google.common.collect.Lists;
import com.elnovio.tools.upgrade2.metadata.MetadataInfo;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

/**
 * Executes upgrades to configuration tree.
 */
public class ConfigUpgrader {
  private final String _appName;
  private final IAppConfig _activeAppConfig;
  private final IAppConfig _targetAppConfig;
  private IConfigUpgraderStepList _stepList;
  private RunSkip _runSkip;
  private MetadataInfo _metadataInfo;
  /**
   * Listeners are called around every step that is actually run, including failed ones, but not
   * around skipped steps or after a quit.
   */
  private List<IConfigUpgraderStepListListener> _stepListListeners;

  public ConfigUpgrader(String appName, IAppConfig activeAppConfig, IAppConfig targetAppConfig, IConfigUpgraderStepList stepList, RunSkip runSkip) {
    _appName = appName;
    _activeAppConfig = activeAppConfig;
    _targetAppConfig = targetAppConfig;
    _stepList = stepList;
    _stepListListeners = new ArrayList<IConfigUpgraderStepListListener>();
    _runSkip = runSkip;
  }

  public void addStepListListener( IConfigUpgraderStepListListener listener ) {
    _stepListListeners.add( listener );
  }

  public void deleteStepListListeners() {
    _stepListListeners.clear();
  }

  public void execute() {
    StringBuilder stepsResults = new StringBuilder();
    UpgraderLogger.info("========================================================================");
    UpgraderLogger.info("Running Configuration Upgrade for " + _appName + " with " + _stepList.getClass().getSimpleName() + "....");
    int stepCnt = 0;
    steploop:
    for (ConfigUpgraderStep step : _stepList.getSteps()) {
      // start step
      stepCnt++;
      UpgraderLogger.info("========================================================================");
      UpgraderLogger.info("Configuration Upgrade Step " + getStepDescription(stepCnt, step, null));

      // check skip
      RunSkip.Choice choice = _runSkip.getChoice();
      if (choice == RunSkip.Choice.QUIT) {
        UpgraderLogger.info("Quitting...");
        // Quitting leaves the loop but still falls through to saving the results gathered so far.
        break steploop;
      } else if (choice == RunSkip.Choice.RUN_REMAINING) {
        // Switching to RunSkip.DEFAULT means the remaining steps are no longer asked about.
        _runSkip = RunSkip.DEFAULT;
      } else if (choice == RunSkip.Choice.SKIP_STEP) {
        UpgraderLogger.info("Skipping this step...");
        stepsResults.append("WARNING: " + getStepDescription(stepCnt, step, "skipped") + "\n");
        continue steploop;
      }

      for( IConfigUpgraderStepListListener listener : _stepListListeners )  {
        listener.beforeStep( step.getClass() );
      }

      // run step
      try {
        if (step instanceof MetadataAwareConfigUpgraderStep) {
          // Rebuilt from the current modules before each metadata-aware step, so it reflects files
          // moved by earlier steps; other steps see whatever was built last, or null if nothing
          // was built yet.
          _metadataInfo = new MetadataInfo(_activeAppConfig.getModules());
        }
        step.init(this);
        step.beforeStep();
        Iterable<? extends TDirectory> modules;
        // A step that overrides isProcessModulesInReverse sees the modules last to first, through
        // a reversed view of the same list.
        if (step.isProcessModulesInReverse()) {
          modules = Lists.reverse(_activeAppConfig.getModules());
        } else {
          modules = _activeAppConfig.getModules();
        }
        for (TDirectory module : modules) {
          step.executeOnModule(module);
        }
        step.afterStep();
        stepsResults.append(getStepDescription(stepCnt, step, "completed") + "\n");
      } catch (Throwable e) {
        UpgraderLogger.error("Step failed: ", e);
        stepsResults.append("WARNING: " + getStepDescription(stepCnt, step, "failed") + " (" + e + ")\n");
      }

      for( IConfigUpgraderStepListListener listener : _stepListListeners )  {
        listener.afterStep( step.getClass() );
      }

    }
    UpgraderLogger.info("*************************************************************************************");
    UpgraderLogger.info("******************** Config upgrade step list script completed **********************");
    UpgraderLogger.info("*************************************************************************************");

    try {
      getStepsResultsFile().save(stepsResults.toString());
    } catch (TIoException e) {
      // An I/O failure while saving is rethrown unchecked, so execute declares no checked
      // exception.
      ExceptionUtil.throwUnchecked(e);
    }
  }

  private String getStepDescription(int idx, ConfigUpgraderStep step, String status) {
    // Example: step 3 of 10, a platform step with status "completed", gives "Step 3 of 10
    // completed [pl]: " followed by its description; a null status leaves the word out.
    status = status != null ? " " + status : "";
    String category = step.isPlatformStep() ? "pl" : _appName;
    return "Step " + idx + " of " + _stepList.getSteps().size() + status + " [" + category + "]: " + step.getDescription();
  }

  public String getAppName() {
    return _appName;
  }

  public MetadataInfo getMetadataInfo() {
    return _metadataInfo;
  }

  TFile getStepsResultsFile() {
    return _activeAppConfig.getRoot().file("steps-results.txt");
  }

  IAppConfig getActiveAppConfig() {
    return _activeAppConfig;
  }

  IAppConfig getTargetAppConfig() {
    return _targetAppConfig;
  }
}
