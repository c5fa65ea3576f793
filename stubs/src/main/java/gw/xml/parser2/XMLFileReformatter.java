// Stands in for the platform's XML file reformatter: parses a file and writes it back in an
// output format, leaving a file that is already in that format untouched.
package gw.xml.parser2;

import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XmlException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class XMLFileReformatter {
  private XMLFileReformatter() {
  }

  /** Returns whether the file was rewritten; a file that does not parse throws IOException. */
  public static boolean reformat(File file, IXMLNodeFormat format) throws IOException {
    XMLNode root;
    try {
      root = new PLXMLParser<XMLNode>(new SimpleXMLNodeFactory()).parseFile(file);
    } catch (XmlException e) {
      throw new IOException(e.getMessage(), e);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    root.writeTo(out, format);
    if (Arrays.equals(out.toByteArray(), Files.readAllBytes(file.toPath()))) {
      return false;
    }
    Files.write(file.toPath(), out.toByteArray());
    return true;
  }
}
