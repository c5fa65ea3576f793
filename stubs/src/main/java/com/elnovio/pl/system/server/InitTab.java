// Stand-in for the platform's runlevel controller. setRunLevel passes through every level between
// the current one and the target, calling the registered callbacks around each step, and does the
// work of each level: SHUTDOWN reads the plugin registrations of the configuration, ELNOVIO_STARTUP
// opens the configured database, NODAEMONS verifies the plugins. Leaving SHUTDOWN drops both.
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfigImpl;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InitTab {
  private static final InitTab INSTANCE = new InitTab();
  private static final List<InitTabCallback> CALLBACKS = new ArrayList<>();
  private static final Logger LOGGER = LoggerFactory.getLogger("Server.RunLevel");

  private Runlevel _runLevel = Runlevel.NONE;
  private boolean _configToolMain;

  private InitTab() {
  }

  public static InitTab getInstance() {
    return INSTANCE;
  }

  /** Registers a callback; callbacks run in their compareTo order, equal ones in the order added. */
  public static synchronized void addCallback(InitTabCallback callback) {
    CALLBACKS.add(callback);
    Collections.sort(CALLBACKS);
  }

  /** Whether the server runs under the test harness, which sets the system property gw.testharness.running. */
  public static boolean isRunningTests() {
    return Boolean.getBoolean("gw.testharness.running");
  }

  public synchronized Runlevel getRunLevel() {
    return _runLevel;
  }

  /** Marks the server as started by a command-line config tool rather than as an application server. */
  public synchronized void setConfigToolMain(boolean configToolMain) {
    _configToolMain = configToolMain;
  }

  public synchronized void setRunLevel(Runlevel target) throws GWLifecycleException {
    while (target.isLater(_runLevel)) {
      Runlevel next = Runlevel.values()[_runLevel.ordinal() + 1];
      for (InitTabCallback callback : callbacks()) {
        callback.beforeEnterRunlevel(next);
      }
      try {
        enter(next);
      } catch (Exception e) {
        throw new GWLifecycleException("Could not enter runlevel " + next, e);
      }
      _runLevel = next;
      LOGGER.info("Entered runlevel {}", next);
      for (InitTabCallback callback : callbacks()) {
        callback.afterEnterRunlevel(next);
      }
    }
    while (_runLevel.isLater(target)) {
      Runlevel current = _runLevel;
      for (InitTabCallback callback : callbacks()) {
        callback.beforeLeaveRunlevel(current);
      }
      leave(current);
      _runLevel = Runlevel.values()[current.ordinal() - 1];
      LOGGER.info("Left runlevel {} for {}", current, _runLevel);
      for (InitTabCallback callback : callbacks()) {
        callback.afterLeaveRunlevel(_runLevel);
      }
    }
  }

  private static synchronized List<InitTabCallback> callbacks() {
    return new ArrayList<>(CALLBACKS);
  }

  private void enter(Runlevel level) throws Exception {
    switch (level) {
      case SHUTDOWN:
        PLDependencies.setPluginConfig(PluginConfigImpl.load());
        break;
      case ELNOVIO_STARTUP:
        DatabaseXMLNode config = DatabaseDependencies.getDatabaseXMLNode();
        if (config != null) {
          DatabaseDependencies.setDatabase(Database.open(config));
        }
        break;
      case NODAEMONS:
        ((PluginConfigImpl) PLDependencies.getPluginConfig()).verify();
        break;
      default:
        break;
    }
  }

  private void leave(Runlevel level) {
    if (level == Runlevel.SHUTDOWN) {
      DatabaseDependencies.setDatabase(null);
      PLDependencies.setPluginConfig(null);
    }
  }
}
