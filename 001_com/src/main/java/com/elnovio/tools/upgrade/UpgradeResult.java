package com.elnovio.tools.upgrade;

/**
 * A per-pass tally. Files are saved and passes repeated only while the count is nonzero, so every
 * change must call increment.
 */
public class UpgradeResult {
  private int _updateCount; // the total number of changes for a pass (usually, really, it is just a count of changes for a particular file)
  private String _description; // the description of the changes

  public UpgradeResult() {
    clear();
  }

  public int getUpdateCount() {
    return _updateCount;
  }

  public String getDescription() {
    return _description;
  }

  public void increment() {
    _updateCount++;
  }

  public void clear() {
    _updateCount = 0;
    // The description resets to empty, never to null.
    _description  = "";
  }
}
