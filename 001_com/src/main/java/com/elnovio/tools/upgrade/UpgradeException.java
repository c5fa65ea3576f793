package com.elnovio.tools.upgrade;

/**
 * A failure of an upgrader on one file: the upgrade tool logs it and goes on with the next type.
 */
public class UpgradeException extends Exception {
  public UpgradeException(String message) {
    super(message);
  }

  public UpgradeException(String message, Throwable cause) {
    super(message, cause);
  }

  public UpgradeException(Throwable cause) {
    super(cause);
  }
}
