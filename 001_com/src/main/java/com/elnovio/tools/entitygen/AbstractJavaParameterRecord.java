package com.elnovio.tools.entitygen;

import java.util.Comparator;

public abstract class AbstractJavaParameterRecord implements IJavaParameterRecord {

  // Since we have no idea what the parameter names may have used to be, just number them
  private int _position = -1;


  public final void setPosition(int position) {
    _position = position;
  }

  /**
   * This method will be called after the position has already been set
   */
  public final String getName() {
    // A position of -1 means the parameter was never numbered. Names are only valid once
    // getParameters has assigned positions.
    if (_position < 0) {
      throw new IllegalStateException("position hasn't been set");
    }
    return "o" + _position;
  }

  /**
   * Compares only getValue, not getDimensions or isVarArgs.
   */
  static class ParameterComparator implements Comparator<IJavaParameterRecord> {
    public int compare(IJavaParameterRecord o1, IJavaParameterRecord o2) {
      return o1.getType().getValue().compareTo(o2.getType().getValue());
    }
  }
}
