// Stands in for the platform's PCF schema: the elements it knows, each read into a node of its own
// class. Elements it does not know are read into plain PLXMLNodes.
package com.elnovio.pl.web.schema.current;

import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public final class PCFNodeFactory implements XMLNodeFactory<PLXMLNode> {
  public static final PCFNodeFactory INSTANCE = new PCFNodeFactory();

  private final Map<String, Supplier<PLXMLNode>> _nodesByElementName = new LinkedHashMap<>();

  private PCFNodeFactory() {
    List<Supplier<PLXMLNode>> nodes = Arrays.asList(PCFNode::new, AddButtonNode::new, AddMenuItemNode::new,
        CardNode::new, CellIteratorNode::new, CheckedValuesMenuItemNode::new, CheckedValuesToolbarButtonNode::new,
        ExposeIteratorNode::new, ExposeRowTreeNode::new, IteratorButtonsNode::new, ListViewInputNode::new,
        ListViewPanelNode::new, PanelRefNode::new, ReferencedIteratorNode::new, ReferencedRowTreeNode::new,
        RemoveButtonNode::new, RowIteratorNode::new, RowSetRefNode::new, RowTreeNode::new, ToolbarButtonNode::new,
        ToolbarButtonSetNode::new, ToolbarButtonSetRefNode::new, ToolbarFilterNode::new, ToolbarFlagNode::new,
        TreeButtonsNode::new);
    for (Supplier<PLXMLNode> node : nodes) {
      _nodesByElementName.put(node.get().getElementName(), node);
    }
  }

  /** A new node of each element the schema knows, in the schema's order. */
  public List<PLXMLNode> createKnownNodes() {
    List<PLXMLNode> nodes = new ArrayList<>();
    for (Supplier<PLXMLNode> node : _nodesByElementName.values()) {
      nodes.add(node.get());
    }
    return nodes;
  }

  public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
    Supplier<PLXMLNode> node = qname.getNamespaceURI().isEmpty() ? _nodesByElementName.get(qname.getLocalPart()) : null;
    return node == null ? new PLXMLNode(qname) : node.get();
  }
}
