/*
 * Presents a filtered view of the tree without altering the nodes: child count, child by index,
 * index of child and child iteration all see only visible children. A node with info is visible
 * when its status is in the status set and its accepted flag is in the accepted set. A node
 * without info is visible only when its cached count of visible descendant files is nonzero.
 * setFilters must recompute those counts before reloading, because directory visibility reads
 * them. Until setFilters is called, every node is visible.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterators;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class ConfigMergeTreeModel extends DefaultTreeModel
{
  /**
   * Null means no filtering. isVisible checks only the status set for null, so a non-null status
   * set must come with a non-null accepted set.
   */
  private Set<MergeFileStatus> _statusFilters = null;
  private Set<Boolean> _acceptedFilters = null;

  public ConfigMergeTreeModel(ConfigMergeTreeNode root)
  {
    super(root);
  }

  public void setFilters(Set<MergeFileStatus> statusFilters, Set<Boolean> acceptedFilters)
  {
    _statusFilters = statusFilters;
    _acceptedFilters = acceptedFilters;

    calcDeepChildCount((ConfigMergeTreeNode) getRoot());
    reload();
  }

  /**
   * Post-order count of visible files in the subtree, cached on each node visited. Nodes without
   * info are treated as directories and recursed into; nodes with info count as one file, and
   * their own children are not visited. Example: a directory holding a visible file, a hidden file
   * and a subdirectory with one visible file gets 2.
   */
  private int calcDeepChildCount(ConfigMergeTreeNode parentNode)
  {
    int deepChildCount = 0;
    for (int i = 0; i < parentNode.getChildCount(); i++)
    {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt(i);
      if (childNode.getInfo() == null) {
        deepChildCount += calcDeepChildCount(childNode);
      } else if (isVisible(childNode)) {
        ++deepChildCount;
      }
    }
    parentNode.setDeepChildCount(deepChildCount);
    return deepChildCount;
  }

  /**
   * Maps a visible index to the real child by counting visible children; for children [hidden, A,
   * hidden, B], index 1 returns B. Throws if there are fewer visible children than index + 1.
   */
  @Override
  public Object getChild(Object parent, int index)
  {
    final ConfigMergeTreeNode parentNode = (ConfigMergeTreeNode) parent;
    int realIndex = -1;
    int visibleIndex = -1;
    for (int i = 0; i < parentNode.getChildCount(); i++)
    {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt(i);
      if (isVisible(childNode))
        ++visibleIndex;
      ++realIndex;
      if (visibleIndex == index) {
        return parentNode.getChildAt(realIndex);
      }
    }
    throw new ArrayIndexOutOfBoundsException("index unmatched");
  }

  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    int visibleIndex = -1;
    final ConfigMergeTreeNode parentNode = (ConfigMergeTreeNode) parent;
    final ConfigMergeTreeNode childNodeToFind = (ConfigMergeTreeNode) child;

    // A hidden child has no visible index, so -1 is returned without scanning.
    if (!isVisible(childNodeToFind))
      return -1;

    for (int i = 0; i < parentNode.getChildCount(); i++)
    {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt(i);
      if (isVisible(childNode))
        ++visibleIndex;
      if (childNode.equals(child))
        return visibleIndex;
    }
    return -1;
  }

  @Override
  public int getChildCount(Object parent)
  {
    ConfigMergeTreeNode parentNode = (ConfigMergeTreeNode) parent;
    int count = 0;
    for (int i = 0; i < parentNode.getChildCount(); i++)
    {
      final ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt(i);
      if (isVisible(childNode))
        ++count;
    }
    return count;
  }

  /**
   * Compares by real child position and returns true when no visible sibling follows; a node
   * without a parent counts as last.
   */
  public boolean isLastNodeInDir(ConfigMergeTreeNode node) {
    TreeNode parentNode = node.getParent();
    if (parentNode == null)
      return true;
    int index = parentNode.getIndex(node);
    for (int i = index + 1; i < parentNode.getChildCount(); ++i) {
      if (isVisible((ConfigMergeTreeNode) parentNode.getChildAt(i)))
        return false;
    }
    return true;
  }

  /**
   * A lazy view re-filtered on each iteration, so it reflects the filters in force when iterated.
   * The raw cast lets the node's child enumeration serve as an iterator of plain objects.
   */
  public Iterable<Object> getChildren(final Object parent)
  {
    return FluentIterable
      .from(
          new Iterable<Object>()
          {
            @Override
            public Iterator<Object> iterator()
            {
              return (Iterator) Iterators.forEnumeration(((ConfigMergeTreeNode) parent).children());
            }
          }
      )
      .filter(new Predicate<Object>()
      {
        @Override
        public boolean apply(Object node)
        {
          return isVisible((ConfigMergeTreeNode) node);
        }
      });
  }

  /**
   * Directory visibility depends on the counts cached by the last setFilters call, not on a fresh
   * walk.
   */
  private boolean isVisible(ConfigMergeTreeNode node)
  {
    if (_statusFilters == null)
    {
      return true;
    }
    if (node.getInfo() == null)
    {
      return node.getDeepChildCount() != 0;
    }
    return _statusFilters.contains(node.getInfo().getStatus()) &&
           _acceptedFilters.contains(node.getInfo().isAccepted());
  }
}
