package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Use this class to modify settings of PluginConfig for the command line
 * config tool.
 */
public final class ConfigToolPluginUtil {
  /**
   * Utility class
   */
  private ConfigToolPluginUtil() {
  }

  /**
   * Disables plugin verification
   */
  public static void disablePluginVerification() {
    ((PluginConfigImpl)PLDependencies.getPluginConfig()).setVerifyPlugins(false);
  }
}
