/*
 * Runs an ordered list of upgrade steps over the active app config's modules and writes each
 * step's outcome to steps-results.txt in the active root. RunSkip is asked before each step
 * whether to run it, skip it, run all remaining steps or quit. For a step that runs, listeners are
 * told before and after it. The step then gets init, beforeStep, executeOnModule for every module,
 * and afterStep. A step that throws is logged and noted as failed, and the later steps still run.
 * Steps read the app name, both configs and the metadata back through this object from init.
 */
package com.elnovio.tools.upgrade2;

import com.google.common.collect.Iterables;
import com.elnovio.tools.upgrade2.metadata.MetadataInfo;
import com.elnovio.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class ConfigUpgrader {
  private final String _appName;
  private final IAppConfig _activeAppConfig;
  private final IAppConfig _targetAppConfig;
  private IConfigUpgraderStepList _stepList;
  private RunSkip _runSkip;
  private MetadataInfo _metadataInfo;
  private List<IConfigUpgraderStepListListener> _stepListListeners;

  public ConfigUpgrader(String appName, IAppConfig activeAppConfig, IAppConfig targetAppConfig, IConfigUpgraderStepList stepList, RunSkip runSkip) {
    _appName = appName;
    _activeAppConfig = activeAppConfig;
    _targetAppConfig = targetAppConfig;
    _stepList = stepList;
    _stepListListeners = new ArrayList<IConfigUpgraderStepListListener>();
    _runSkip = runSkip;
  }

  public void addStepListListener(IConfigUpgraderStepListListener listener) {
    _stepListListeners.add(listener);
  }

  public void deleteStepListListeners() {
    _stepListListeners.clear();
  }

  public void execute() {
    StringBuilder stepsResults = new StringBuilder();

    UpgraderLogger.info("========================================================================");
    UpgraderLogger.info("Running Configuration Upgrade for " + _appName + " with " + _stepList.getClass().getSimpleName() + "....");
    int stepCnt = 0;

    for (ConfigUpgraderStep step : _stepList.getSteps()) {
      UpgraderLogger.info("========================================================================");
      UpgraderLogger.info("Configuration Upgrade Step " + (++stepCnt) + " of " + _stepList.getSteps().size() + ": " + step.getName());
      // The choice is taken before any listener call. QUIT ends the loop, so later steps are
      // neither run nor listed, but the results file is still saved.
      RunSkip.Choice choice = _runSkip.getChoice();
      if (choice == RunSkip.Choice.QUIT) {
        UpgraderLogger.info("Quitting...");
        break;
      } else if (choice == RunSkip.Choice.RUN_REMAINING) {
        // Once this is DEFAULT, every later getChoice returns DO_STEP, so there is no more
        // prompting. The current step falls through and runs.
        _runSkip = RunSkip.DEFAULT;
      }
      if (choice == RunSkip.Choice.SKIP_STEP) {
        UpgraderLogger.info("Skipping this step...");
        stepsResults.append("WARNING: Step " + stepCnt + " of " + _stepList.getSteps().size() + " skipped: " + step.getName() + "\n");
        // A skipped step gets no listener calls.
        continue;
      }

      for (IConfigUpgraderStepListListener listener : _stepListListeners) {
        listener.beforeStep(step.getClass());
      }

      try {

        // Metadata is rebuilt from the current module list just before each metadata-aware step,
        // so it reflects files moved by earlier steps. Other steps see the last value built, or
        // null if none was built.
        if (step instanceof MetadataAwareConfigUpgraderStep) {
          _metadataInfo = new MetadataInfo(_activeAppConfig.getModules());
        }
        step.init(this);
        step.beforeStep();

        Iterable<? extends TDirectory> modules;
        if (step.isProcessModulesInReverse()) {
          modules = Iterables.reverse(_activeAppConfig.getModules());
        } else {
          modules = _activeAppConfig.getModules();
        }
        for (TDirectory module : modules) {
          step.executeOnModule(module);
        }

        step.afterStep();

        stepsResults.append("Step " + stepCnt + " of " + _stepList.getSteps().size() + " completed: " + step.getName() + "\n");
      } catch (Throwable e) {
        UpgraderLogger.error("Step failed: ", e);
        stepsResults.append("WARNING: Step " + stepCnt + " of " + _stepList.getSteps().size() + " failed: " + step.getName() + " (" + e + ")" + "\n");
      }

      for (IConfigUpgraderStepListListener listener : _stepListListeners) {
        listener.afterStep(step.getClass());
      }
    }

    UpgraderLogger.info("*************************************************************************************");
    UpgraderLogger.info("******************** Config upgrade step list script completed **********************");
    UpgraderLogger.info("*************************************************************************************");
    try {
      getStepsResultsFile().save(stepsResults.toString());
    } catch (TIoException e) {
      // A failure to save the results file is the one error here that escapes, rethrown unchecked.
      ExceptionUtil.throwUnchecked(e);
    }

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
