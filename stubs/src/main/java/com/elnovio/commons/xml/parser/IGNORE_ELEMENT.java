// Stands in for the platform's marker of an element that a ConfigParser skips, with all below it.
package com.elnovio.commons.xml.parser;

public final class IGNORE_ELEMENT {
  private IGNORE_ELEMENT() {
  }
}
