/*
 * Shows merge results as a directory tree: buildTree turns each MergeFileInfo's relative path into
 * a chain of nodes under an unnamed root, and the filtering model hides nodes by status and
 * accepted flag. When filters change, setFilters records selection and expansion, applies the
 * filters to the model, re-expands and shifts the selection row so that it lands on a nearby
 * entry. A selection change pushes the selected node's info to the frame's action panel, and a
 * double click also hands it to the controller. A right-click menu expands, collapses or exports a
 * subtree, and a custom renderer colors and iconizes file nodes by status.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.google.common.base.Charsets;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.merge.MergeFileInfo;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.sf.cotta.TPath;

class ConfigMergeTree extends JTree
{
  private final ConfigMergeController _controller;

  public ConfigMergeTree(ConfigMergeController controller)
  {
    _controller = controller;
    addMouseListener(new DiffUtilityMouseListener());
    addMouseListener(new PopupMenuMouseListener());
    addTreeSelectionListener(new TreeSelectionListener()
    {
      @Override
      public void valueChanged(TreeSelectionEvent e)
      {
        showInfoForSelection();
      }
    });
    setCellRenderer(new MergeFileInfoRenderer());
  }

  /**
   * Each path gets a leading slash before lookup, e.g. "./conf/a.xml" becomes "/conf/a.xml", so
   * getTreeNode creates "/conf" and then "/conf/a.xml". If two infos share a path, the later one
   * replaces the earlier on the same node.
   */
  public void buildTree(List<MergeFileInfo> infoList)
  {
    Map<String, ConfigMergeTreeNode> pathToNode = new HashMap<String, ConfigMergeTreeNode>();

    ConfigMergeTreeNode rootNode = new ConfigMergeTreeNode("");
    // The empty key is where parent lookup ends: the parent of "/conf" is "". Without this entry
    // getTreeNode would look up "" itself, find lastIndexOf returns -1, and substring(0, -1) would
    // throw.
    pathToNode.put("", rootNode);

    for (MergeFileInfo info : infoList) {
      String pathNoDotSlash = info.getRelativePath().toPathString();
      if (pathNoDotSlash.startsWith("./"))
        pathNoDotSlash = pathNoDotSlash.substring(2);
      ConfigMergeTreeNode node = getTreeNode(pathToNode, '/' + pathNoDotSlash);
      node.setInfo(info);
    }
    rootNode.sortChildren();

    // A fresh model has no filters, so isVisible shows every node until setFilters is called.
    setModel(new ConfigMergeTreeModel(rootNode));
  }

  public void setFilters(Set<MergeFileStatus> statusFilters, Set<Boolean> acceptedFilters)
  {
    ConfigMergeTreeModel treeModel = (ConfigMergeTreeModel) getModel();

    // Row numbers are captured before the model changes and reused afterwards, adjusted by the
    // offset computed below.
    int[] selectionRows = getSelectionRows();

    // The offset is computed before treeModel.setFilters, so every visibility check inside it sees
    // the filters still in force. Only when the selected node is the last visible entry in its
    // directory is a nonzero offset possible.
    int offset = 0;
    TreePath selectionPath = getSelectionPath();
    if (selectionPath != null) {
      if (isLastNodeInDir(selectionPath)) {
        TreePath parentTreePath = selectionPath.getParentPath();
        if (parentTreePath != null)
          offset = findPathToNextNodeToSelect(parentTreePath);
      }
    }

    // Expanded paths are collected after the offset step, which may itself expand directories, so
    // those expansions are also restored once the model reload has collapsed the tree.
    Enumeration<TreePath> expandedPaths = getExpandedDescendants(getPathForRow(0));
    treeModel.setFilters(statusFilters, acceptedFilters);
    while (expandedPaths != null && expandedPaths.hasMoreElements()) {
      expandPath(expandedPaths.nextElement());
    }

    if (selectionRows != null && selectionRows.length > 0) {
      // Only the first selected row is restored; e.g. old row 7 with offset -1 selects row 6.
      setSelectionRow(selectionRows[0] + offset);
      showInfoForSelection();
    }
  }

  /**
   * A directory counts as empty when it has no visible children, or exactly one visible child that
   * is itself an empty directory, checked recursively down that single-child chain.
   */
  private boolean isDirectoryEmpty(TreePath parentTreePath)
  {
    return isZeroLeafCount(parentTreePath) || isFirstElementEmptyDir(parentTreePath);
  }

  private boolean isFirstElementEmptyDir(TreePath parentTreePath)
  {
    return (getModel().getChildCount(parentTreePath.getLastPathComponent()) == 1) &&
      !isFirstElementLeaf(parentTreePath) &&
      isDirectoryEmpty(addElementToPath(parentTreePath, getFirstChild(parentTreePath)));
  }

  private boolean isZeroLeafCount(TreePath treePath)
  {
    return getModel().getChildCount(treePath.getLastPathComponent()) == 0;
  }

  private boolean isLeaf(TreePath treePath)
  {
    return getModel().isLeaf(treePath.getLastPathComponent());
  }

  private boolean isFirstElementLeaf(TreePath path)
  {
    Object firstNode = getFirstChild(path);
    return getModel().isLeaf(firstNode);
  }

  /**
   * Returns how many rows to add to the old selection row. depth counts consecutive empty
   * directories upward from the starting one, rows assumed to disappear. The second loop climbs
   * while the current directory is the last visible entry in its parent, and returns 0 if it runs
   * out of ancestors. Otherwise the target is the next visible sibling; if that is a directory, it
   * is expanded down its first children, one row per level. Example: depth 1 and a sibling
   * directory whose first child is a file gives -1 + 1 = 0.
   */
  private int findPathToNextNodeToSelect(TreePath initialDirTreePath)
  {
    TreePath parentDirTreePath = initialDirTreePath.getParentPath();
    TreePath dirTreePath = initialDirTreePath;
    int depth = 0;
    while ((dirTreePath != null) && isDirectoryEmpty(dirTreePath)) {
      dirTreePath = dirTreePath.getParentPath();
      ++depth;
    }
    dirTreePath = initialDirTreePath;
    while ((parentDirTreePath != null) && isLastNodeInDir(dirTreePath)) {
      dirTreePath = parentDirTreePath;
      parentDirTreePath = parentDirTreePath.getParentPath();
    }
    if (parentDirTreePath == null) {
      return 0;
    }
    Object parentNode = parentDirTreePath.getLastPathComponent();
    int directoryIndex = getChildNodeIndex(parentDirTreePath, dirTreePath);
    // One past the directory's visible index names the next visible sibling, which the climb above
    // guarantees to follow it.
    ++directoryIndex;
    TreePath treePath = addElementToPath(parentDirTreePath, getModel().getChild(parentNode, directoryIndex));
    int offset = -depth;
    if (!isLeaf(treePath))
    {
      offset += expandToTheFirstLeafElement(treePath);
    }
    return offset;
  }

  private boolean isLastNodeInDir(TreePath path) {
    ConfigMergeTreeModel mergeTreeModel = (ConfigMergeTreeModel) getModel();
    return mergeTreeModel.isLastNodeInDir((ConfigMergeTreeNode) path.getLastPathComponent());
  }

  private int getChildNodeIndex(TreePath parentDirTreePath, TreePath dirTreePath)
  {
    return getModel().getIndexOfChild(parentDirTreePath.getLastPathComponent(), dirTreePath.getLastPathComponent());
  }

  private TreePath addElementToPath(TreePath parentPath, Object element)
  {
    int parentPathLength = parentPath.getPath().length;
    Object[] newPath = new Object[parentPathLength + 1];
    System.arraycopy(parentPath.getPath(), 0, newPath, 0, parentPathLength);
    newPath[parentPathLength] = element;
    return new TreePath(newPath);
  }

  /**
   * Expands the path and then each first child until a leaf is reached, returning the number of
   * levels descended; e.g. directory, then subdirectory, then file returns 2.
   */
  private int expandToTheFirstLeafElement(TreePath nextDirectoryPath)
  {
    expandPath(nextDirectoryPath);
    return isLeaf(nextDirectoryPath) ? 0 : 1 + expandToTheFirstLeafElement(addElementToPath(nextDirectoryPath, getFirstChild(nextDirectoryPath)));
  }

  private Object getFirstChild(TreePath path)
  {
    return getModel().getChild(path.getLastPathComponent(), 0);
  }

  /**
   * Gathers infos from each selected node and its visible descendants, keyed by relative path, so
   * a file reached through overlapping selections (a directory plus a file inside it) is returned
   * once. Returns an empty collection when nothing is selected.
   */
  public Collection<MergeFileInfo> getSelectedMergeFileInfos()
  {
    TreePath[] paths = getSelectionPaths();
    Map<TPath, MergeFileInfo> selectedInfos = new HashMap<TPath, MergeFileInfo>();
    if (paths != null) {
      for (TreePath path : paths) {
        ConfigMergeTreeNode node = (ConfigMergeTreeNode) path.getLastPathComponent();
        if (node != null) {
          getAllInfosInNode(selectedInfos, node);
        }
      }
    }
    return selectedInfos.values();
  }

  private void getAllInfosInNode(Map<TPath, MergeFileInfo> list, ConfigMergeTreeNode node)
  {
    if ((node.getInfo() != null) && !list.containsKey(node.getInfo().getRelativePath()))
      list.put(node.getInfo().getRelativePath(), node.getInfo());
    // Children are read through the filtering model, so hidden nodes and their subtrees are not
    // collected.
    for (int i = 0; i < getModel().getChildCount(node); ++i) {
      ConfigMergeTreeNode child = (ConfigMergeTreeNode) getModel().getChild(node, i);
      getAllInfosInNode(list, child);
    }
  }

  /**
   * Finds or creates the node for a slash-separated path, creating missing ancestors recursively.
   * For "/a/b" with nothing mapped, it creates "b", resolves "/a" (creating "a" and attaching it
   * under the "" root), then attaches "b" to "a". The new node is mapped before its parent is
   * resolved.
   */
  private ConfigMergeTreeNode getTreeNode(Map<String, ConfigMergeTreeNode> pathToNode, String path)
  {
    ConfigMergeTreeNode node = pathToNode.get(path);
    if (node == null) {
      int lastSlash = path.lastIndexOf('/');
      String nodeName = path.substring(lastSlash + 1);
      node = new ConfigMergeTreeNode(nodeName);
      pathToNode.put(path, node);
      String parentPath = path.substring(0, lastSlash);
      ConfigMergeTreeNode parentNode = getTreeNode(pathToNode, parentPath);
      parentNode.add(node);
    }
    return node;
  }

  /**
   * Sends the action panel the info of a single selected node, or null when nothing, several
   * nodes, or a node without info is selected, which clears it. The same value is returned for the
   * double-click handler.
   */
  private MergeFileInfo showInfoForSelection()
  {
    TreePath[] paths = getSelectionPaths();
    MergeFileInfo info = null;
    if ((paths != null) && (paths.length == 1)) {
      ConfigMergeTreeNode node = (ConfigMergeTreeNode) paths[0].getLastPathComponent();
      if (node != null)
        info = node.getInfo();
    }
    _controller.getFrame().getActionPanel().setMergeFileInfo(info);
    return info;
  }

  /**
   * Children are handled before their parent, so every visible descendant is expanded or collapsed
   * first; hidden children are skipped because iteration goes through the filtering model.
   */
  private void expandCollapseAll(TreePath path, boolean expand)
  {
    ConfigMergeTreeModel model = (ConfigMergeTreeModel) getModel();
    for (Object child : model.getChildren(path.getLastPathComponent()))
      expandCollapseAll(path.pathByAddingChild(child), expand);

    if (isExpanded(path) != expand) {
      if (expand) {
        expandPath(path);
      }
      else
      {
        collapsePath(path);
      }
    }
  }

  private void exportTree(TreePath parent, boolean onlyExpanded)
  {
    // The text-file filter only narrows what the chooser lists; no extension is added to the
    // chosen name.
    JFileChooser fileChooser = new JFileChooser()
    {{
      setFileFilter(new FileNameExtensionFilter("Text files", "txt"));
    }};
    if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
    {
      return;
    }

    File selectedFile = fileChooser.getSelectedFile();
    // PrintWriter does not throw on write errors, so checkError is consulted after writing.
    try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(selectedFile.toPath(), Charsets.UTF_8))) {
      exportTreeInternal(parent, onlyExpanded, pw);
      if (pw.checkError())
        throw new IOException("Error writing " + selectedFile);
    } catch (IOException e) {
      UpgraderLogger.error("Unable to export the directory tree", e);
      JOptionPane.showMessageDialog(this, e.toString(), "Unable to export", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Pre-order walk writing one "status,path" line for each node carrying info, using
   * toSystemPathString for the path and visiting only visible children. With onlyExpanded, a
   * collapsed directory is skipped entirely, including its own line if it has info.
   */
  private void exportTreeInternal(TreePath path, boolean onlyExpanded, PrintWriter printWriter)
  {
    ConfigMergeTreeModel model = (ConfigMergeTreeModel) getModel();
    Object node = path.getLastPathComponent();
    if (onlyExpanded && !model.isLeaf(node) && isCollapsed(path)) {
      return;
    }

    MergeFileInfo info = ((ConfigMergeTreeNode) node).getInfo();
    if (info != null) {
      printWriter.println(info.getStatus().toString() + "," + info.getRelativePath().toSystemPathString());
    }
    for (Object child : model.getChildren(node))
      exportTreeInternal(path.pathByAddingChild(child), onlyExpanded, printWriter);
  }

  /**
   * Acts on every press using the current selection; the second press of a double click on a node
   * with info also calls invokeUIApp.
   */
  private class DiffUtilityMouseListener extends MouseAdapter
  {
    @Override
    public void mousePressed(MouseEvent e)
    {
      MergeFileInfo info = showInfoForSelection();
      if ((info != null) && (e.getClickCount() == 2))
        _controller.invokeUIApp(info);
    }
  }

  /**
   * The popup trigger arrives on press on some platforms and on release on others, which is why
   * mouseReleased forwards here.
   */
  private class PopupMenuMouseListener extends MouseAdapter
  {
    @Override
    public void mousePressed(MouseEvent e)
    {
      if (!e.isPopupTrigger()) {
        return;
      }

      final TreePath path = getPathForLocation(e.getX(), e.getY());
      if (path == null) {
        return;
      }

      // The clicked row becomes the selection, so the menu actions and the action panel both refer
      // to it.
      setSelectionPath(path);

      JPopupMenu popup = new JPopupMenu()
      {{
        add(new AbstractAction("Expand All")
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            expandCollapseAll(path, true);
          }
        });
        add(new AbstractAction("Collapse All")
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            expandCollapseAll(path, false);
          }

          // Read when the menu is built, so the item is enabled only if the clicked node is
          // already expanded.
          @Override
          public boolean isEnabled()
          {
            return isExpanded(path);
          }
        });
        addSeparator();
        add(new AbstractAction("Export Entire Directory Tree...")
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            exportTree(path, false);
          }
        });
        add(new AbstractAction("Export Visible Directory Tree...")
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            exportTree(path, true);
          }

          @Override
          public boolean isEnabled()
          {
            return isExpanded(path);
          }
        });
      }};
      popup.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      mousePressed(e);
    }
  }

  /**
   * Only nodes carrying info are restyled; directory nodes keep the default look. The status color
   * is skipped while a row is selected, keeping the default selection colors. The icon is loaded
   * as a resource under this class's package directory, e.g. package a.b.c gives "a/b/c/file.png",
   * or "unmergeable.png" for Unmergeable files.
   */
  private class MergeFileInfoRenderer extends DefaultTreeCellRenderer
  {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      if (   (value instanceof ConfigMergeTreeNode)
          && (((ConfigMergeTreeNode) value).getInfo() != null) )
      {
        ConfigMergeTreeNode node = (ConfigMergeTreeNode) value;
        MergeFileInfo info = node.getInfo();
        if (info != null) {
          if (!sel) {
            Color color = info.getStatus().getColor();
            setForeground(color);
          }
          String filename = info.getStatus() == MergeFileStatus.Unmergeable ? "unmergeable.png" : "file.png";
          URL imgURL = getClass().getClassLoader().getResource(getClass().getPackage().getName().replace('.', '/') + "/" + filename);
          setIcon(new ImageIcon(imgURL));
        }
      }
      return comp;
    }
  }
}
