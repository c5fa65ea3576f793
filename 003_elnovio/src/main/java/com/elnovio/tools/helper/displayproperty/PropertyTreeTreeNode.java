package com.elnovio.tools.helper.displayproperty;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the editor's tree. Its user object is a PropertyTree, which the tree shows as its key
 * part, with the value where the full key has one.
 */
public class PropertyTreeTreeNode extends DefaultMutableTreeNode {
  public PropertyTreeTreeNode(Object userObject) {
    super(userObject);
  }
}
