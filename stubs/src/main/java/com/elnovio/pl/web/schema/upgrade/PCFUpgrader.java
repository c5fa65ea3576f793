// Stands in for the platform's upgrader of PCF files from an older schema version to the current
// one. What changed between the web framework's schema versions is not known here: each .pcf file
// below the folders is read as an XML document and written back in the layout of the current files
// (an attribute a line) where that changes it; a file that does not read is reported and left as
// it was. Folders whose names start with "." are passed over.
package com.elnovio.pl.web.schema.upgrade;

import gw.api.system.PLLoggerCategory;
import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.XMLFileReformatter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class PCFUpgrader {
  private PCFUpgrader() {
  }

  /** Upgrades the PCF files below the folders; returns how many were rewritten. */
  public static int upgradePCFFiles(File[] dirs, String appName, int fromVersion) {
    int upgraded = 0;
    for (File dir : dirs) {
      upgraded += upgrade(dir);
    }
    PLLoggerCategory.CONFIG_UPGRADER.info("Upgraded {} PCF files of {} from schema version {}", upgraded, appName, fromVersion);
    return upgraded;
  }

  private static int upgrade(File dir) {
    File[] children = dir.listFiles();
    if (children == null) {
      return 0;
    }
    Arrays.sort(children);
    int upgraded = 0;
    for (File child : children) {
      if (child.isDirectory() && !child.getName().startsWith(".")) {
        upgraded += upgrade(child);
      } else if (child.isFile() && child.getName().endsWith(".pcf")) {
        try {
          if (XMLFileReformatter.reformat(child, IXMLNodeFormat.DIFF_FRIENDLY)) {
            upgraded++;
          }
        } catch (IOException e) {
          PLLoggerCategory.CONFIG_UPGRADER.warn("PCF file not upgraded: {}", e.getMessage());
        }
      }
    }
    return upgraded;
  }
}
