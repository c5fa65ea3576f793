// Stand-in for the platform's generator of the value types of the PCF iterators, used when an
// upgrade exposes an iterator to other PCFs. No Gosu is compiled, so an iterator's value type is its
// valueType attribute as written. An iterator (RowIterator, RowTree, CellIterator) is known by its
// id and, when it is its ListViewPanel's only iterator of its kind, by the panel's id; a PCF by its
// top-level element's id, with "_<mode>" when it has a mode.
package com.elnovio.pl.web.schema.upgrade;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.schema.current.CellIteratorNode;
import com.elnovio.pl.web.schema.current.ListViewPanelNode;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.current.RowIteratorNode;
import com.elnovio.pl.web.schema.current.RowTreeNode;

import gw.pl.util.FileUtil;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ValueTypeGenerator {
  private static final ValueTypeGenerator INSTANCE = new ValueTypeGenerator();
  private static final String VALUE_TYPE = "valueType";

  /** "<PCF>.<iterator>" to the iterator's value type. */
  private final Map<String, String> _valueTypes = new TreeMap<>();
  private final Map<String, Integer> _generatedIds = new HashMap<>();

  public static ValueTypeGenerator getInstance() {
    return INSTANCE;
  }

  /** Reads the value types of the iterators of the PCFs, and writes them, one "PCF.iterator=type" a line, to the file if one is given. */
  public void generateValueTypes(File destFile) throws IOException {
    _valueTypes.clear();
    for (PCFNode root : PLDependencies.getPCFService().getPCFNodeMap().getAllPCFNodes()) {
      for (PLXMLNode topLevel : root.getChildren()) {
        String typeName = topLevel.getAttributeValue("id");
        if (topLevel.getAttributeValue("mode") != null) {
          typeName += "_" + topLevel.getAttributeValue("mode");
        }
        for (Class<? extends PLXMLNode> kind : List.of(RowIteratorNode.class, RowTreeNode.class, CellIteratorNode.class)) {
          for (PLXMLNode iterator : topLevel.findByClass(kind)) {
            String valueType = iterator.getAttributeValue(VALUE_TYPE);
            if (iterator.getAttributeValue("id") != null) {
              _valueTypes.put(typeName + "." + iterator.getAttributeValue("id"), valueType);
            }
            PLXMLNode parent = iterator.getParent();
            if (parent instanceof ListViewPanelNode && parent.getAttributeValue("id") != null && parent.getChildList(kind).size() == 1) {
              _valueTypes.put(typeName + "." + parent.getAttributeValue("id"), valueType);
            }
          }
        }
      }
    }
    if (destFile != null) {
      try (Writer writer = FileUtil.getFileWriter(destFile)) {
        for (Map.Entry<String, String> entry : _valueTypes.entrySet()) {
          writer.write(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()) + "\n");
        }
      }
    }
  }

  /** The value type of the iterator of the PCF, or null when it has none; the PCFs are read again for an iterator not seen yet. */
  public String getValueType(String typeName, String iteratorId) {
    String key = typeName + "." + iteratorId;
    if (!_valueTypes.containsKey(key)) {
      try {
        generateValueTypes(null);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return _valueTypes.get(key);
  }

  /** A new iterator id for the PCF: "<PCF>_Iterator1", then 2... skipping ids its iterators have. */
  public String genIterId(String typeName) {
    return genId(typeName, "_Iterator");
  }

  /** A new list view id for the PCF: "<PCF>_LV1", then 2... */
  public String genLVId(String typeName) {
    return genId(typeName, "_LV");
  }

  private String genId(String typeName, String kind) {
    String id;
    do {
      int number = _generatedIds.merge(typeName + kind, 1, Integer::sum);
      id = typeName + kind + number;
    } while (_valueTypes.containsKey(typeName + "." + id));
    return id;
  }
}
