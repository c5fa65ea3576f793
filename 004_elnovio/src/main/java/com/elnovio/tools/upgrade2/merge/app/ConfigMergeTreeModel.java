/*
 * Filters the merge tree's view without removing nodes: getChild and getChildCount count only
 * visible children and map visible indexes to real ones. A file is visible when both its status
 * and its accepted flag are in the filter sets. A directory is visible when calcDeepChildCount
 * found a visible file beneath it, so setFilters recomputes those counts before reload. Until
 * setFilters is first called, every node is visible.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

class ConfigMergeTreeModel extends DefaultTreeModel {
  /**
   * Null means no filtering.
   */
  private Set<MergeFileStatus> _statusFilters = null;
  private Set<Boolean> _acceptedFilters = null;

  public ConfigMergeTreeModel( ConfigMergeTreeNode root ) {
    super( root );
  }

  public void setFilters( Set<MergeFileStatus> statusFilters, Set<Boolean> acceptedFilters ) {
    _statusFilters = statusFilters;
    _acceptedFilters = acceptedFilters;
    calcDeepChildCount( (ConfigMergeTreeNode)getRoot() );
    reload();
  }

  /**
   * Works bottom-up, and each directory's count is the number of visible files anywhere below it.
   * Example: a folder holding one visible file and a subfolder with two visible files gets 3;
   * nested directories add their totals, not themselves.
   */
  private int calcDeepChildCount( ConfigMergeTreeNode parentNode ) {
    int deepChildCount = 0;
    for( int i = 0; i < parentNode.getChildCount(); i++ ) {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode)parentNode.getChildAt( i );
      if( childNode.getInfo() == null ) { // it's a directory
        deepChildCount += calcDeepChildCount( childNode );
      } else {
        if( isVisible( childNode ) ) {
          deepChildCount++;
        }
      }
    }
    parentNode.setDeepChildCount( deepChildCount );
    return deepChildCount;
  }

  @Override
  public Object getChild( Object parent, int index ) {
    ConfigMergeTreeNode parentNode = (ConfigMergeTreeNode) parent;
    // realIndex always equals i. Example: for children [hidden, visible, visible] and index 1,
    // visibleIndex reaches 1 at i=2, so the third child is returned.
    int realIndex = -1;
    int visibleIndex = -1;
    for( int i = 0; i < parentNode.getChildCount(); i++ ) {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt( i );
      if( isVisible( childNode ) ) {
        visibleIndex++;
      }
      realIndex++;

      if( visibleIndex == index ) {
        return parentNode.getChildAt( realIndex );
      }
    }

    // An index at or beyond the visible count ends here.
    throw new ArrayIndexOutOfBoundsException( "index unmatched" );
  }

  @Override
  public int getChildCount( Object parent ) {
    ConfigMergeTreeNode parentNode = (ConfigMergeTreeNode) parent;
    int count = 0;
    for( int i = 0; i < parentNode.getChildCount(); i++ ) {
      ConfigMergeTreeNode childNode = (ConfigMergeTreeNode) parentNode.getChildAt( i );
      if( isVisible( childNode ) ) {
        count++;
      }
    }
    return count;
  }

  private boolean isVisible( ConfigMergeTreeNode node ) {
    if( _statusFilters == null ) {
      return true;
    }
    if( node.getInfo() == null ) { // directory
      return node.getDeepChildCount() != 0;
    }
    else {
      // An empty set in either filter hides every file.
      return _statusFilters.contains( node.getInfo().getStatus() ) && _acceptedFilters.contains( node.getInfo().isAccepted() );
    }
  }

}
