// Stands in for the platform's schema node of the PCF element <TemplatePage> of schema version 4,
// which later versions no longer have.
package com.elnovio.pl.web.schema.v4;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class TemplatePageNode extends AbstractPCFXMLNode {
  public static final String ID = "id";

  public TemplatePageNode() {
    super("TemplatePage");
  }
}
