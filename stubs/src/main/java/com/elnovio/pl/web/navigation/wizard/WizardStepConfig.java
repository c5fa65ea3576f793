// Stand-in for the platform's configuration of a wizard step, whose screen attribute names the
// screen it shows ("ScreenId(arguments)").
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import gw.xml.parser2.PLXMLNode;

public class WizardStepConfig extends PCFElementConfig {
  public WizardStepConfig(PLXMLNode node, PCFElementConfig parent) {
    super(node, parent);
  }

  /** The screen, or null when the step names none. */
  public PCFSharedSectionConstructorExpression getScreen() {
    String screen = getXMLNode().getAttributeValue("screen");
    return screen == null ? null : new PCFSharedSectionConstructorExpression(screen);
  }
}
