/*
 * Starts the display property editor; the frame's constructor shows it.
 */
package com.elnovio.tools.helper;

import com.elnovio.tools.helper.displayproperty.DisplayPropertyJFrame;

public class DisplayPropertyEditor {
  public static void main(String[] args) {
    new DisplayPropertyJFrame();
  }
}
