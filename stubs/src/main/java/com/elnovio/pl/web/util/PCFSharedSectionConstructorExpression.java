// Stand-in for the platform's expression that makes a section of another PCF, written
// "SectionId(arguments)".
package com.elnovio.pl.web.util;

import com.elnovio.pl.web.config.loader.PCFNodeMap;

public class PCFSharedSectionConstructorExpression {
  private final String _code;

  public PCFSharedSectionConstructorExpression(String code) {
    _code = code;
  }

  public String getSharedSectionId() {
    return PCFNodeMap.referencedId(_code);
  }
}
