package com.elnovio.tools.upgrade2;

/**
 * Upgrader steps that need to modify the configuration module of the target app (configuration).
 */
public abstract class IncreasedAccessConfigUpgraderStep extends ConfigUpgraderStep {
  private IAppConfig _targetAppConfig;

  @Override
  public void init( ConfigUpgrader upgrader ) {
    super.init( upgrader );

    // Captured once at init; getTargetAppConfig returns null until init has run.
    _targetAppConfig = upgrader.getTargetAppConfig();
  }

  public IAppConfig getTargetAppConfig() {
    return _targetAppConfig;
  }
}
