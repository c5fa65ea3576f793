/*
 * Command-line entry point that upgrades source types one at a time, rewriting each file until a
 * pass makes no changes. For each type name it asks FileUpgraderFactory for an upgrader and skips
 * types that already fail to parse. It then alternates upgrade and saveFile passes, stopping on an
 * error, on a save that leaves the file unparsable, or at a cap of 100 passes. Failures are logged
 * per type, so one bad type does not abort the run.
 */
package com.elnovio.tools.upgrade;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.Logger;
import gw.pl.logging.LoggerCategory;
import gw.testharness.DoNotVerifyResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;

public class GosuUpgradeTool extends ConfigToolMain implements ConfigTool {
  private Logger _logger = LoggerCategory.CONFIG_UPGRADER;

  public static void main(String[] args) throws Throwable {
    // Parse-tree collection is switched on before the tool runs, ahead of any type parsing.
    setup();
    new GosuUpgradeTool().execute(args);
  }

  private static void setup() {
    AnonymousMethod.enableParseTreeInfoCollection();
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    return this;
  }

  @Override
  protected String getShortName() {
    return "Gosu Upgrader";
  }

  @Override
  public String getLongName() {
    return "Elnovio Gosu Upgrader";
  }

  @Override
  public void runTool() {
    upgrade("com.elnovio.tools.upgrade.gosu.TestClassMethodAccess1");
  }

  /**
   * Upgrades every type the given loader knows, in sorted name order, and logs the elapsed time in
   * whole seconds.
   */
  private void upgrade(Class<? extends ITypeLoader> loaderClass) {
    long t1 = System.currentTimeMillis();
    List<String> allTypeNames = getTypeNames(loaderClass);
    _logger.info("Upgrading " + allTypeNames.size() + " types from " + loaderClass.getSimpleName());
    for (String typeName : allTypeNames) {
      upgrade(typeName);
    }
    long t2 = System.currentTimeMillis();
    _logger.info("Upgrade done in " + (t2 - t1) / 1000 + "sec.");
  }

  void upgrade(String typeName) {
    FileUpgraderFactory fileUpgraderFactory = new FileUpgraderFactory(_logger);
    FileUpgrader upgrader;
    try {
      IType type = TypeSystem.getByFullNameIfValid(typeName);
      upgrader = fileUpgraderFactory.getUpgrader(type);
      if (upgrader == null) {
        throw new UpgradeException("No upgrader available for " + typeName);
      }
      if (!containsErrors(type)) {
        UpgradeResult lastStepResult = new UpgradeResult();
        int totalUpdates = 0;
        int steps = 0;
        // Each pass reuses one result object, cleared first, so its count holds only that pass's
        // changes.
        do {
          lastStepResult.clear();
          ++steps;
          // A 101st pass is never run; reaching it means each of the 100 passes before it reported
          // changes.
          if (steps > 100) {
            String message = "The following upgrader does not work properly, leading to an infinite loop.\n" + lastStepResult.getDescription();
            log(typeName, new UpgradeException(message));
            break;
          }
          try {
// Previous upgrade may have made other files valid, so recompile if necessary
            type.isValid();
            upgrader.upgrade(lastStepResult);
          } catch (UpgradeException e) {
            log(typeName, e);
            break;
          }
          totalUpdates += lastStepResult.getUpdateCount();
          // Only passes with changes are written, and each save is checked at once so a broken
          // rewrite stops the loop before later passes build on it.
          if (lastStepResult.getUpdateCount() > 0) {
            upgrader.saveFile();
            if (containsErrors(type)) {
              String message = typeName + " is not parsing after upgrade.\n" + lastStepResult.getDescription();
              log(typeName, new UpgradeException(message, upgrader.getParseResultsException()));
              break;
            }
          }
        } while (lastStepResult.getUpdateCount() > 0);
        // The normal last pass is the one with no updates, so it is dropped from the count:
        // changes on pass 1 and none on pass 2 leave steps at 2, logged as 1 step.
        steps--;
        if (steps > 0) {
          _logger.info(totalUpdates + " total updates " + steps + " steps " + " - " + typeName);
        } else {
          _logger.info("No updates - " + typeName);
        }
      } else {
        log(typeName, new UpgradeException("Skipping this file since it already contains parse errors.", upgrader.getParseResultsException()));
      }
    } catch (UpgradeException e) {
      log(typeName, e);
    }
  }

  /**
   * True only for an invalid type whose relative name lacks the Errant_ prefix and which lacks the
   * DoNotVerifyResource annotation; types with either mark are never treated as broken.
   */
  private boolean containsErrors(IType type) {
    String relativeName = type.getRelativeName();
    return !(relativeName.startsWith("Errant_"))
           && !type.getTypeInfo().hasAnnotation(TypeSystem.get(DoNotVerifyResource.class))
           && !type.isValid();
  }

  private List<String> getTypeNames(Class<? extends ITypeLoader> loaderClass) {
    ITypeLoader typeLoader = TypeSystem.getTypeLoader(loaderClass);
    Set<? extends CharSequence> allTypeNames = typeLoader.getAllTypeNames();
    List<String> sortedNames = new ArrayList<>(allTypeNames.size());
    for (CharSequence name : allTypeNames) {
      sortedNames.add(name.toString());
    }
    // Sorting makes the processing order independent of the loader's set order.
    Collections.sort(sortedNames);
    return sortedNames;
  }

  private void log(CharSequence typeName, UpgradeException e) {
    _logger.error("error in " + typeName, e);
  }

}
