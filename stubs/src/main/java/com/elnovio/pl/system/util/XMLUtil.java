// Stand-in for the platform's XML helper, kept to applying an XSLT stylesheet (the JDK's
// transformer does the work).
package com.elnovio.pl.system.util;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLUtil {
  private XMLUtil() {
  }

  /** Writes to the target file what the stylesheet makes of the source file. */
  public static void applyXSLTTransformation(File source, File xslt, File target) throws TransformerException {
    TransformerFactory.newInstance().newTransformer(new StreamSource(xslt))
        .transform(new StreamSource(source), new StreamResult(target));
  }

  /** Writes to the writer what the stylesheet makes of the XML the reader gives. */
  public static void applyXSLTTransformation(Reader source, File xslt, Writer target) throws TransformerException {
    TransformerFactory.newInstance().newTransformer(new StreamSource(xslt))
        .transform(new StreamSource(source), new StreamResult(target));
  }
}
