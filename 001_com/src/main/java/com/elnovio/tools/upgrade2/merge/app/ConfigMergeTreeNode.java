/*
 * Holds one entry of a Swing tree whose label is a name string, optionally carrying merge file
 * info and a count. Nodes without info act as directories and sort ahead of nodes with info.
 * Within each group, nodes sort by name, ignoring case, recursively through the subtree.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileInfo;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Give {@link javax.swing.tree.DefaultTreeModel} proper
 * {@link #toString()} behavior.
 */
class ConfigMergeTreeNode extends DefaultMutableTreeNode {
  private MergeFileInfo _info = null;
  /**
   * A value of -1 means no count is set, so toString falls back to the default label; e.g. name
   * "config" with count 3 shows "config (3)".
   */
  private int _deepChildCount = -1;

  public ConfigMergeTreeNode(String userObject) {
    super(userObject);
  }

  public void setInfo(MergeFileInfo info) {
    _info = info;
  }

  public MergeFileInfo getInfo() {
    return _info;
  }

  public String getName() {
    // This relies on the user object still being the String passed to the constructor.
    return (String) getUserObject();
  }

  public void setDeepChildCount(int count) {
    _deepChildCount = count;
  }

  public int getDeepChildCount() {
    return _deepChildCount;
  }

  @Override
  public String toString() {
    if (_deepChildCount >= 0) {
      return getName() + " (" + _deepChildCount + ")";
    } else {
      return super.toString();
    }
  }

  public void sortChildren() {
    if (children != null && children.size() > 0) {
      // Sorts this node's own children in place, then recurses, so the whole subtree ends up
      // ordered; a null or empty child list is skipped, and any non-ConfigMergeTreeNode child
      // makes the cast below throw.
      Collections.sort((java.util.List) children, new NodeComparator());
      for (Object child : children) {
        ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) child;
        childNode.sortChildren();
      }
    }
  }

  /**
   * Sorts the children in such a way that DIRECTORIES (nodes without info)
   * appear first, then FILES, and each type is also sorted alphabetically.
   */
  private static class NodeComparator implements Comparator<ConfigMergeTreeNode> {
    @Override
    public int compare(ConfigMergeTreeNode o1, ConfigMergeTreeNode o2) {
      // A null info marks a directory; e.g. directory "b" against file "a" gives -1, so the
      // directory comes first whatever the names.
      if (o1.getInfo() == null && o2.getInfo() != null) {
        return -1;  // Place dirs before files
      } else if (o1.getInfo() != null && o2.getInfo() == null) {
        return 1;
      } else {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    }
  }
}
