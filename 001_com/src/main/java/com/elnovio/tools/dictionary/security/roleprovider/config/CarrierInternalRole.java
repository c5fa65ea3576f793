/*
 * A text node for a carrierinternalrole element. It collects text piece by piece, can trim it, and
 * returns it through getName.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.TextNode;

public class CarrierInternalRole extends AbstractNode implements TextNode {
  private String _text = "";

  public void addText(String text) {
    _text += text;
  }

  public void trimText() {
    _text = _text.trim();
  }

  /**
   * This returns the collected text, or "" if none was added.
   */
  public String getName() {
    return _text;
  }
}
