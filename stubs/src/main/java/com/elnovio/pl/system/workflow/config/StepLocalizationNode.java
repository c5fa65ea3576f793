// Stand-in for the platform's node of a workflow step's name in one language,
// <StepLocalization locale="fr_FR" name=".."/>.
package com.elnovio.pl.system.workflow.config;

import gw.xml.AbstractXMLNode;

public class StepLocalizationNode extends AbstractXMLNode {
  public StepLocalizationNode() {
    super("StepLocalization");
  }

  public String getName() {
    return getAttributeValue("name");
  }

  public void setName(String name) {
    setAttributeValue("name", name);
  }

  public void setLocale(String languageCode) {
    setAttributeValue("locale", languageCode);
  }
}
