/*
 * A parsed XML node that collects its text. The text is joined in the order addText receives the
 * pieces, and can then be trimmed.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.TextNode;

public abstract class AbstractTextNode extends AbstractNode implements TextNode {

  /**
   * The text starts empty, so getText returns "" rather than null when no text was added.
   */
  private String _text = "";

  public void addText(String text) {
    _text += text;
  }

  public void trimText() {
    _text = _text.trim();
  }

  public String getText() {
    return _text;
  }  
}
