// Stand-in for the platform's node of a workflow process's step, <Step id=".." desc="..">, with the
// step's name in each language as <StepLocalization locale=".." name=".."/> children.
package com.elnovio.pl.system.workflow.config;

import gw.xml.AbstractXMLNode;

public class StepNode extends AbstractXMLNode {
  public StepNode() {
    super("Step");
  }

  public String getId() {
    return getAttributeValue("id");
  }

  public String getDesc() {
    return getAttributeValue("desc");
  }

  /** The step's localization in the language of that code, or null. */
  public StepLocalizationNode getLocalization(String languageCode) {
    for (StepLocalizationNode localization : getChildList(StepLocalizationNode.class)) {
      if (languageCode.equals(localization.getAttributeValue("locale"))) {
        return localization;
      }
    }
    return null;
  }
}
