/*
 * Parses a typelist XML document into a node tree and keeps its root `name` attribute and its
 * direct children whose tag is `typecode`, matched case-insensitively. Those children are the same
 * node objects held in the tree. So retireTypeCodes() changes the tree in place, and a later
 * write() serializes that change back to the file given to the File constructor.
 */
package com.elnovio.tools.locale.module.util.typelist;

import com.google.common.collect.Lists;

import gw.pl.util.FileUtil;
import gw.xml.simple.SimpleXmlNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class TypeListFile {
  private File _file;
  private SimpleXmlNode _root;
  private List<SimpleXmlNode> _typeCodeList;
  private String _name;

  public TypeListFile(File typeListFile) {
    _root = SimpleXmlNode.parse(typeListFile);
    _file = typeListFile;
    init();
  }

  public TypeListFile(InputStream is) {
    _root = SimpleXmlNode.parse(is);
    init();
  }

  /**
   * A missing root `name` becomes the empty string, so getName() never returns null. Only direct
   * children are scanned: nested `typecode` elements are not collected, and `TypeCode` or
   * `TYPECODE` tags also count.
   */
  private void init() {
    List<SimpleXmlNode> children = _root.getChildren();
    _name = _root.getAttributes().get("name");
    if (_name == null) {
      _name = "";
    }
    _typeCodeList = new ArrayList<SimpleXmlNode>();
    for (SimpleXmlNode child : children) {
      if (child.getName().equalsIgnoreCase("typecode")) {
        _typeCodeList.add(child);
      }
    }
  }

  /**
   * Sets `retired="true"` on every collected typecode, replacing any existing `retired` value.
   * Nothing reaches disk until write() is called.
   */
  public void retireTypeCodes() {
    for (SimpleXmlNode typeCode : _typeCodeList) {
      typeCode.getAttributes().put("retired", "true");
    }
  }

  public void write() throws IOException {
    try (final Writer writer = FileUtil.getFileWriter(_file)) {
      writer.write(_root.toXmlString());
    }
  }

  public String getName() {
    return _name;
  }

  public List<SimpleXmlNode> getTypeCodeList() {
    return _typeCodeList;
  }

  /**
   * Typecodes without a `code` attribute are skipped. Duplicates and document order are kept, so
   * nodes A(code=x), B(no code), C(code=x) give [x, x].
   */
  public List<String> getAllTypeCodes() {
    List<String> codes = Lists.newArrayList();
    for (SimpleXmlNode node : _typeCodeList) {
      if (node.getAttributes().containsKey("code")) {
        codes.add(node.getAttributes().get("code"));
      }
    }
    return codes;
  }

}
