// Stand-in for the platform's generator of the security configuration schema: writes the XSD of the
// security zones file's node classes, without a target namespace, to the file given.
package com.elnovio.pl.system.security.config.tools;

import com.elnovio.pl.system.security.config.SecurityZonesXMLNode;
import com.elnovio.tools.schemagen.SchemaGenerator;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class SecurityConfigSchemaGenerator extends SchemaGenerator {
  private SecurityConfigSchemaGenerator() {
  }

  /** The schema is the same for every application; appCode names the one it is written for. */
  public static void generateSchema(String destFile, String appCode) throws IOException, IllegalAccessException {
    String xsd = new SecurityConfigSchemaGenerator().generateXSDString(null, SecurityZonesXMLNode.class);
    FileUtil.write(new File(destFile), xsd);
  }
}
