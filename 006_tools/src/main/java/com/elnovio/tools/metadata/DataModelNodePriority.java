/*
 * Ranks a data model node by its element name so that child nodes can be sorted into a fixed
 * order, with ties broken alphabetically by element name.
 */
package com.elnovio.tools.metadata;

import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;
import java.util.Map;

class DataModelNodePriority implements Comparable {
  private static final String IMPLEMENTS_INTERFACE = "implementsInterface";
  private static final String IMPLEMENTS_ENTITY = "implementsEntity";
  private static final String COLUMN = "column";
  private static final String TYPE_KEY = "typekey";
  private static final String FOREIGN_KEY = "foreignkey";
  private static final String EDGE_FOREIGN_KEY = "edgeForeignKey";
  private static final String ARRAY = "array";
  private static final String INDEX = "index";

  private static final Integer DEFAULT_PRIORITY = 100;
  private static final Integer MINIMUM_PRIORITY = 1000;

  private static Map<String, Integer> s_orderMap = new HashMap<String, Integer>();
  static {
    // Ranks run from implementsInterface at 1 through array at 7, and index is 1000; any other
    // element keeps the default 100, so it falls after array and before index.
    int counter = 1;
    s_orderMap.put(IMPLEMENTS_INTERFACE, counter++);
    s_orderMap.put(IMPLEMENTS_ENTITY, counter++);
    s_orderMap.put(COLUMN, counter++);
    s_orderMap.put(TYPE_KEY, counter++);
    s_orderMap.put(FOREIGN_KEY, counter++);
    s_orderMap.put(EDGE_FOREIGN_KEY, counter++);
    s_orderMap.put(ARRAY, counter++);
    s_orderMap.put(INDEX, MINIMUM_PRIORITY);
  }
  private PLXMLNode _node = null;
  private Integer _priority = DEFAULT_PRIORITY;

  DataModelNodePriority(PLXMLNode node) {
    _node = node;
    Integer val = s_orderMap.get(_node.getElementName());
    if (val != null) {
      _priority = val;
    }
  }

  public int compareTo(Object o) {
    DataModelNodePriority other = (DataModelNodePriority)o;
    // For example, foo (100) against index (1000) puts foo first; bar and foo, both 100, sort
    // alphabetically; two column nodes compare as equal.
    return _priority.equals(other._priority)
            ? _node.getElementName().compareTo(other._node.getElementName())
            : _priority.compareTo(other._priority);

  }
}
