// Stands in for the platform's schema node of the PCF element <EntryPoint> of schema version 4: a URL
// that leads to the location (a PCF id with its arguments) it names.
package com.elnovio.pl.web.schema.v4;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class EntryPointNode extends AbstractPCFXMLNode {
  public static final String LOCATION = "location";

  public EntryPointNode() {
    super("EntryPoint");
  }
}
