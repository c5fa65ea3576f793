// Stand-in for the platform's generator of the PCF reference: one HTML page that lists the elements
// of the PCF schema (see PCFSchemaGenerator), each with its attributes.
package com.elnovio.pcf.schema;

import gw.pl.util.FileUtil;
import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public class PCFReferenceGenerator {
  private PCFReferenceGenerator() {
  }

  public static void generateReference(String destFile, String appCode, String appName) throws IOException {
    String title = HTMLEscapeUtil.escape(appName + " (" + appCode + ") PCF Reference");
    StringBuilder index = new StringBuilder();
    StringBuilder details = new StringBuilder();
    for (Map.Entry<String, List<String>> element : PCFSchemaGenerator.getElements().entrySet()) {
      String name = HTMLEscapeUtil.escape(element.getKey());
      index.append("<li><a href=\"#").append(name).append("\">").append(name).append("</a></li>\n");
      details.append("<h2 id=\"").append(name).append("\">&lt;").append(name).append("&gt;</h2>\n");
      details.append(element.getValue().isEmpty() ? "<p>No attributes named.</p>\n" : "<p>Attributes:</p>\n<ul>\n");
      for (String attribute : element.getValue()) {
        details.append("<li><code>").append(HTMLEscapeUtil.escape(attribute)).append("</code></li>\n");
      }
      details.append(element.getValue().isEmpty() ? "" : "</ul>\n");
    }
    try (Writer writer = FileUtil.getFileWriter(destFile)) {
      writer.write("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n<title>"
          + title + "</title>\n</head>\n<body>\n<h1>" + title + "</h1>\n<ul>\n" + index + "</ul>\n" + details
          + "</body>\n</html>\n");
    }
  }
}
