// Stands in for the platform's node class of a locale's localization file
// (config/locale/<code>/localization.xml): a <Localization> holding the locale's <GWLocale>.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;

public class LocalizationNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "Localization";
  public static final XMLChildElementDeclaration<GWLocaleNode> GW_LOCALE =
      new XMLChildElementDeclaration<>(GWLocaleNode.ELEMENT_NAME, GWLocaleNode.class);

  public LocalizationNode() {
    super(ELEMENT_NAME);
  }

  public GWLocaleNode getGWLocale() {
    return getChildElement(GW_LOCALE);
  }
}
