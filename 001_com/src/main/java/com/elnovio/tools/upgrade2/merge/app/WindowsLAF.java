package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.UpgraderLogger;

import javax.swing.UIManager;

/**
 * Gives the merge window the Windows look and feel; where the machine has none, the default look
 * and feel stays.
 */
class WindowsLAF {
  private static final String WINDOWS_LAF = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

  static void setLookAndFeel() {
    try {
      UIManager.setLookAndFeel(WINDOWS_LAF);
    } catch (Exception e) {
      UpgraderLogger.debug("Windows look and feel not available, keeping " + UIManager.getLookAndFeel().getName());
    }
  }
}
