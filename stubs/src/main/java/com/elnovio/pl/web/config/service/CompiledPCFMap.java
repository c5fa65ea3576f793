// Stand-in for the platform's map of the compiled PCFs; no Gosu is compiled, so it knows the ids of
// the top-level elements of the PCF files.
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CompiledPCFMap {
  private final PCFNodeMap _nodeMap;

  public CompiledPCFMap(PCFNodeMap nodeMap) {
    _nodeMap = nodeMap;
  }

  /** The ids of the top-level elements, each once, in file order. */
  public Collection<String> getTopLevelIDs() {
    Set<String> ids = new LinkedHashSet<>();
    for (PCFNode root : _nodeMap.getAllPCFNodes()) {
      for (PLXMLNode topLevel : root.getChildren()) {
        if (topLevel.getAttributeValue("id") != null) {
          ids.add(topLevel.getAttributeValue("id"));
        }
      }
    }
    return ids;
  }
}
