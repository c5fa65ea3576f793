// Stands in for the platform's property tree: the keys of a Properties split at their dots into
// a tree; each node has its key part, the value of the full key if there is one, and its
// children in key order.
package gw.pl.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PropertyTree implements Iterable<PropertyTree> {
  private final String _key;
  private String _value;
  private final Map<String, PropertyTree> _children = new TreeMap<>();

  public PropertyTree(Properties properties) {
    this("");
    for (String name : properties.stringPropertyNames()) {
      PropertyTree node = this;
      for (String part : name.split("\\.", -1)) {
        node = node._children.computeIfAbsent(part, PropertyTree::new);
      }
      node._value = properties.getProperty(name);
    }
  }

  private PropertyTree(String key) {
    _key = key;
  }

  public String getKey() {
    return _key;
  }

  public Iterator<PropertyTree> iterator() {
    return _children.values().iterator();
  }

  @Override
  public String toString() {
    return _value == null ? _key : _key + " = " + _value;
  }
}
