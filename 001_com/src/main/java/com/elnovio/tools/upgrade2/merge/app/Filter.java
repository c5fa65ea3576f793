/*
 * A filter backed by a checkbox that starts selected, plus a count that callers store and read.
 * Subclasses tie the checkbox either to an accepted flag or to a merge status whose color tints
 * the label.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import javax.swing.JCheckBox;

class Filter {
  protected final JCheckBox _checkBox;
  protected final String _name;
  /**
   * This class only stores the count and never computes it; it stays 0 until a caller sets it.
   */
  protected int _statusCount = 0;

  protected Filter(String name) {
    _checkBox = new JCheckBox(name);
    _checkBox.setSelected(true);
    _name = name;
  }

  public JCheckBox getCheckBox() {
    return _checkBox;
  }

  public String getName() {
    return _name;
  }

  public void setStatusCount(int count) {
    _statusCount = count;
  }

  public int getStatusCount() {
    return _statusCount;
  }

  static class Accepted extends Filter {
    private final boolean _accepted;

    public Accepted(String name, boolean accepted) {
      super(name);
      _accepted = accepted;
    }

    public boolean isAccepted() {
      return _accepted;
    }
  }

  static class Status extends Filter {
    private MergeFileStatus _status;

    public Status(MergeFileStatus status) {
      // The checkbox text is the status's toString value.
      super(status.toString());
      _status = status;
      _checkBox.setForeground(status.getColor());
    }

    public MergeFileStatus getStatus() {
      return _status;
    }
  }
}
