// Stand-in for the platform's generator of the scheduler configuration schema: writes the XSD of the
// scheduler configuration's node classes, without a target namespace (scheduler configuration
// files name it by xsi:noNamespaceSchemaLocation), to the file given.
package com.elnovio.pl.system.scheduler.config.tools;

import com.elnovio.pl.system.scheduler.config.SchedulerConfigXMLNode;
import com.elnovio.tools.schemagen.SchemaGenerator;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class SchedulerConfigSchemaGenerator extends SchemaGenerator {
  private SchedulerConfigSchemaGenerator() {
  }

  /** The schema is the same for every application; appCode names the one it is written for. */
  public static void generateSchema(String destFile, String appCode) throws IOException, IllegalAccessException {
    String xsd = new SchedulerConfigSchemaGenerator().generateXSDString(null, SchedulerConfigXMLNode.class);
    FileUtil.write(new File(destFile), xsd);
  }
}
