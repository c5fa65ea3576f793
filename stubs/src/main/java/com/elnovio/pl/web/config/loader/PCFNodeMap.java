// Stand-in for the platform's map of the PCF files: each file is read into a tree of schema nodes
// (PCFNodeFactory) under its <PCF> root, and the top-level elements (the children of the roots) are
// found by their id. Several top-level elements share an id when they are modes of one PCF.
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.current.PCFNodeFactory;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetRefNode;

import gw.xml.XmlException;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PCFNodeMap {
  private final List<PCFNode> _pcfNodes = new ArrayList<>();
  private final Map<String, List<PLXMLNode>> _nodesById = new LinkedHashMap<>();
  private final Map<File, String> _loadErrors = new LinkedHashMap<>();

  /** Reads the files; one that does not parse, or whose root is not <PCF>, is kept as a load error. */
  public PCFNodeMap(List<File> files) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<>(PCFNodeFactory.INSTANCE);
    for (File file : files) {
      PLXMLNode root;
      try {
        root = parser.parseFile(file);
      } catch (XmlException e) {
        _loadErrors.put(file, e.getMessage());
        continue;
      }
      if (!(root instanceof PCFNode)) {
        _loadErrors.put(file, file + ":" + root.getLocation().getLineNumber() + ": the root element is <"
            + root.getElementName() + ">, not <PCF>");
        continue;
      }
      _pcfNodes.add((PCFNode) root);
      for (PLXMLNode topLevel : root.getChildren()) {
        String id = topLevel.getAttributeValue("id");
        if (id != null) {
          _nodesById.computeIfAbsent(id, key -> new ArrayList<>()).add(topLevel);
        }
      }
    }
  }

  /** The <PCF> roots of the files read, in file order. */
  public Collection<PCFNode> getAllPCFNodes() {
    return Collections.unmodifiableList(_pcfNodes);
  }

  /** The top-level elements of that id, one a mode; empty when there is none. */
  public List<PLXMLNode> getNodesByID(String id) {
    return _nodesById.getOrDefault(id, Collections.emptyList());
  }

  /** The files that could not be read, with what was wrong. */
  public Map<File, String> getLoadErrors() {
    return Collections.unmodifiableMap(_loadErrors);
  }

  /**
   * The ids of the top-level elements holding a ToolbarButtonSetRef to the set of that id (the
   * reference is written "Id" or "Id(arguments)").
   */
  public Set<String> getTopLevelElementsReferencingToolbarButtonSet(String toolbarButtonSetId) {
    Set<String> ids = new TreeSet<>();
    for (PCFNode root : _pcfNodes) {
      for (PLXMLNode topLevel : root.getChildren()) {
        for (ToolbarButtonSetRefNode ref : topLevel.findByClass(ToolbarButtonSetRefNode.class)) {
          String set = ref.getAttributeValue(ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE);
          if (set != null && referencedId(set).equals(toolbarButtonSetId)) {
            ids.add(topLevel.getAttributeValue("id"));
          }
        }
      }
    }
    return ids;
  }

  /** The PCF id a reference names: "Id(arguments)" gives Id. */
  public static String referencedId(String reference) {
    int paren = reference.indexOf('(');
    return (paren < 0 ? reference : reference.substring(0, paren)).trim();
  }
}
