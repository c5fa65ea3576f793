// Stand-in for the platform's exception for a plugin that is not registered or cannot be made.
package com.elnovio.pl.system.integration.plugins;

public class PluginException extends RuntimeException {
  public PluginException(String message, Throwable cause) {
    super(message, cause);
  }
}
