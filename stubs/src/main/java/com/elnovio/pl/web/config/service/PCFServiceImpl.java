// Stand-in for the platform's PCF service over the PCF files of the modules' config/web/pcf
// folders (see PebblesFileLoader). No Gosu is compiled, so verification checks what the files say
// without it: each file reads as XML with a <PCF> root, each top-level element has an id, no two
// top-level elements share an id and mode, and each reference to a PCF (a def attribute, or a
// ToolbarButtonSetRef's set, written "Id(arguments)") names a top-level element that exists.
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.config.loader.PebblesFileLoader;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.current.PanelRefNode;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetRefNode;

import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCFServiceImpl implements PCFService {
  /** The folder below config/web that holds the PCF files, and their extension. */
  public static final String PCF_DIR = "pcf";

  private final PCFNodeMap _nodeMap;

  public PCFServiceImpl(PCFNodeMap nodeMap) {
    _nodeMap = nodeMap;
  }

  /** The service over the PCF files of the modules of the application in use. */
  public static PCFServiceImpl loadFromModules() {
    return new PCFServiceImpl(new PCFNodeMap(new PebblesFileLoader().loadFiles(PCF_DIR, PCF_DIR)));
  }

  public PCFNodeMap getPCFNodeMap() {
    return _nodeMap;
  }

  public CompiledPCFMap getCompiledPCFMap() {
    return new CompiledPCFMap(_nodeMap);
  }

  public PCFElementConfig getConfigById(String id) {
    List<PLXMLNode> nodes = _nodeMap.getNodesByID(id);
    return nodes.isEmpty() ? null : PCFElementConfig.createTopLevel(nodes.get(0));
  }

  /** Whether tools pass over the PCF of that id; the stand-in passes over none. */
  public static boolean shouldIgnoreType(String id) {
    return false;
  }

  public void verifyAll() {
    List<String> errors = new ArrayList<>(_nodeMap.getLoadErrors().values());
    Map<String, PLXMLNode> byIdAndMode = new HashMap<>();
    for (PCFNode root : _nodeMap.getAllPCFNodes()) {
      for (PLXMLNode topLevel : root.getChildren()) {
        String id = topLevel.getAttributeValue("id");
        if (id == null) {
          errors.add(topLevel.getLocation() + ": <" + topLevel.getElementName() + "> has no id");
        } else {
          PLXMLNode other = byIdAndMode.putIfAbsent(id + "|" + topLevel.getAttributeValue("mode"), topLevel);
          if (other != null) {
            errors.add(topLevel.getLocation() + ": " + id + " is defined twice; see " + other.getLocation());
          }
        }
      }
      root.each(node -> {
        String def = node.getAttributeValue(PanelRefNode.DEF);
        String set = node instanceof ToolbarButtonSetRefNode
            ? node.getAttributeValue(ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE) : null;
        for (String reference : new String[] {def, set}) {
          if (reference != null && _nodeMap.getNodesByID(PCFNodeMap.referencedId(reference)).isEmpty()) {
            errors.add(node.getLocation() + ": <" + node.getElementName() + "> refers to " + reference
                + ", but no PCF has the id " + PCFNodeMap.referencedId(reference));
          }
        }
      });
    }
    for (String error : errors) {
      PLLoggerCategory.CONFIG.error(error);
    }
    int files = _nodeMap.getAllPCFNodes().size() + _nodeMap.getLoadErrors().size();
    String count = errors.size() + (errors.size() == 1 ? " error" : " errors");
    PLLoggerCategory.CONFIG.info("Verified " + files + " PCF files: " + count);
    if (!errors.isEmpty()) {
      throw new IllegalStateException("PCF verification found " + count);
    }
  }
}
