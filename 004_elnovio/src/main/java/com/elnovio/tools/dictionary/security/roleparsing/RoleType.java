/*
 * Text node whose addText appends chunks, trimText strips whitespace and getName returns the text,
 * empty by default.
 */
package com.elnovio.tools.dictionary.security.roleparsing;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.TextNode;

public class RoleType extends AbstractNode implements TextNode {

  private String _text = "";

  public void addText(String text) {
    _text += text;
  }

  public void trimText() {
    _text = _text.trim();
  }

  public String getName() {
    return _text;
  }

}
