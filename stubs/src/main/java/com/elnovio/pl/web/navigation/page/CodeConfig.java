// Stand-in for the platform's configuration of a PCF code block: a <Code> element, whose text is
// Gosu (functions and variables) of the PCF (see PCFSymbolScope).
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFElementConfig;

import gw.xml.parser2.PLXMLNode;

public class CodeConfig extends PCFElementConfig {
  public static final String ELEMENT_NAME = "Code";

  public CodeConfig(PLXMLNode node, PCFElementConfig parent) {
    super(node, parent);
  }
}
