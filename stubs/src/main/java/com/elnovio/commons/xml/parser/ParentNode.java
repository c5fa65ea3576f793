// Stands in for the platform's parsed configuration object that takes the objects of its child
// elements (see ConfigHandler).
package com.elnovio.commons.xml.parser;

public interface ParentNode {
  void addChild(Object child);
}
