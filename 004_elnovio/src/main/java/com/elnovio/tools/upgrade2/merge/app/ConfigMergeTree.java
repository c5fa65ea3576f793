/*
 * Shows merge file records as a Swing directory tree and turns clicks into actions. buildTree
 * splits each record's relative path into a chain of nodes, creates missing parents through
 * getTreeNode, sorts them and installs a ConfigMergeTreeModel. setFilters hands the filter sets to
 * that model, then restores the expansion and selection that the reload discards. A mouse press
 * pushes the single selected record to the controller's action panel, and a double click on a file
 * node asks the controller to open it. The renderer sets the color and icon of file nodes from
 * their merge status.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileInfo;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.sf.cotta.TPath;

class ConfigMergeTree extends JTree {

  private final ConfigMergeController _controller;

  public ConfigMergeTree( ConfigMergeController controller ) {
    _controller = controller;
    addMouseListener( new DiffUtilityMouseListener() );
    setCellRenderer( new MergeFileInfoRenderer() );
  }

  /**
   * Example: "./a/b.txt" becomes "/a/b.txt", giving root, then "a", then "b.txt". Nodes created
   * only as parents keep a null info, which is how the model tells directories from files. If two
   * records share a path, the later one wins.
   */
  public void buildTree( List<MergeFileInfo> infoList ) {
    // Keys are slash-prefixed paths, with "" for the root, matching the strings getTreeNode
    // derives by cutting at the last slash.
    Map<String, ConfigMergeTreeNode> pathToNode = new HashMap<String, ConfigMergeTreeNode>();
    ConfigMergeTreeNode rootNode = new ConfigMergeTreeNode( "" );
    pathToNode.put( "", rootNode );

    for( MergeFileInfo info : infoList ) {
      String pathNoDotSlash = info.getRelativePath().toPathString();
      if( pathNoDotSlash.startsWith( "./" ) ) {
        pathNoDotSlash = pathNoDotSlash.substring( 2 );
      }
      ConfigMergeTreeNode node = getTreeNode( pathToNode, '/' + pathNoDotSlash );
      node.setInfo( info );
    }

    // Sorting runs once after all nodes exist, since getTreeNode appends children in input order.
    rootNode.sortChildren();
    setModel( new ConfigMergeTreeModel( rootNode ) );
  }

  public void setFilters( Set<MergeFileStatus> statusFilters, Set<Boolean> acceptedFilters ) {
    ConfigMergeTreeModel treeModel = (ConfigMergeTreeModel) getModel();
    int[] selectionRows = getSelectionRows();
    // Expanded paths and selected rows are captured first because the model's reload collapses the
    // tree. Selection is restored by row number, so after filtering it can land on a different
    // node.
    Enumeration<TreePath> expandedPaths = getExpandedDescendants( getPathForRow( 0 ) );
    treeModel.setFilters( statusFilters, acceptedFilters );
    while( expandedPaths != null && expandedPaths.hasMoreElements() ) {
      expandPath( expandedPaths.nextElement() );
    }
    if( selectionRows != null && selectionRows.length > 0 ) {
      setSelectionRow( selectionRows[0] );
      showInfoForSelection();
    }
  }

  /**
   * Gathers the records of the selected nodes and of every descendant the filtered model still
   * shows. They are keyed by relative path, so a file selected both directly and through its
   * folder is returned once.
   */
  public Collection<MergeFileInfo> getSelectedMergeFileInfos() {
    TreePath[] paths = getSelectionPaths();
    Map<TPath,MergeFileInfo> selectedInfos = new HashMap<TPath,MergeFileInfo>();
    if( paths != null ) {
      for( TreePath path : paths ) {
        ConfigMergeTreeNode node = (ConfigMergeTreeNode) path.getLastPathComponent();
        if( node != null ) {
          getAllInfosInNode( selectedInfos, node );
        }
      }
    }
    return selectedInfos.values();
  }

  private void getAllInfosInNode( Map<TPath,MergeFileInfo> list, ConfigMergeTreeNode node ) {
    if( node.getInfo() != null && !list.containsKey( node.getInfo().getRelativePath() ) ) {
      list.put( node.getInfo().getRelativePath(), node.getInfo() );
    }
    // Walking through getModel() rather than the node's own children skips files hidden by the
    // current filters.
    for( int i = 0; i < getModel().getChildCount( node ); i++ ) {
      ConfigMergeTreeNode child = (ConfigMergeTreeNode)getModel().getChild( node, i );
      getAllInfosInNode( list, child );
    }
  }

  /**
   * Recursion ends at "", the pre-seeded root, so paths must start with '/'. For "/a/b.txt" the
   * name is "b.txt" and the parent "/a"; that step then gives name "a" and parent "".
   */
  private ConfigMergeTreeNode getTreeNode( Map<String, ConfigMergeTreeNode> pathToNode, String path ) {
    ConfigMergeTreeNode node = pathToNode.get( path );
    if( node == null ) {
      int lastSlash = path.lastIndexOf( '/' );
      String nodeName = path.substring( lastSlash + 1 );
      node = new ConfigMergeTreeNode( nodeName );
      pathToNode.put( path, node );
      String parentPath = path.substring( 0, lastSlash );
      ConfigMergeTreeNode parentNode = getTreeNode( pathToNode, parentPath );
      parentNode.add( node );
    }
    return node;
  }

  /**
   * Only a single selection yields a record. No selection, several, or a directory passes null, so
   * the action panel is cleared.
   */
  private MergeFileInfo showInfoForSelection() {
    TreePath[] paths = getSelectionPaths();
    MergeFileInfo info = null;
    if( paths != null && paths.length == 1 ) {
      ConfigMergeTreeNode node = (ConfigMergeTreeNode) paths[0].getLastPathComponent();
      if( node != null ) {
        info = node.getInfo();
      }
    }
    _controller.getFrame().getActionPanel().setMergeFileInfo( info );
    return info;
  }

  private class DiffUtilityMouseListener extends MouseAdapter {
    @Override
    public void mousePressed( MouseEvent e ) {
      MergeFileInfo info = showInfoForSelection();
      // A single press only updates the panel; a double press on a file node launches the
      // controller's app.
      if( info != null && e.getClickCount() == 2 ) {
        _controller.invokeUIApp( info );
      }
    }
  }

  private class MergeFileInfoRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
      Component comp = super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
      if( value instanceof ConfigMergeTreeNode ) {
        ConfigMergeTreeNode node = (ConfigMergeTreeNode) value;
        MergeFileInfo info = node.getInfo();
        if( info != null ) {
          // Selected rows keep the default selection foreground; the others take the status color.
          if( !sel ) {
            Color color = info.getStatus().getColor();
            setForeground( color );
          }

          // The icon is loaded from this class's package resources on each render. Directory nodes
          // keep the default icons.
          String filename = info.getStatus() == MergeFileStatus.Unmergeable ? "unmergeable.png" : "file.png";
          URL imgURL = getClass().getClassLoader().getResource( getClass().getPackage().getName().replace( '.', '/' ) + "/" + filename );
          setIcon( new ImageIcon( imgURL ) );
        }
      }
      return comp;
    }
  }

}
