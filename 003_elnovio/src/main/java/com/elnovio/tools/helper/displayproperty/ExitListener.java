/*
 * Exits the JVM with status 0 when the attached window starts closing.
 */
package com.elnovio.tools.helper.displayproperty;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitListener extends WindowAdapter {
  @Override
  public void windowClosing(WindowEvent event) {
    System.exit(0);
  }
}
