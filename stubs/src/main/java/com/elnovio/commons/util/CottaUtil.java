// Stands in for the platform's cotta helper: reads an XML node tree from a cotta file.
package com.elnovio.commons.util;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XmlException;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.xml.sax.ErrorHandler;

public class CottaUtil {
  protected CottaUtil() {
  }

  /** Parses the file keeping its comments; see the four-argument form. */
  public static XMLNode parseXMLNode(XMLNodeFactory<? extends XMLNode> factory, TFile file, ErrorHandler errorHandler) {
    return parseXMLNode(factory, file, true, errorHandler);
  }

  /**
   * Parses the file into nodes of the factory, keeping comments if asked. Parse errors go to the
   * handler; with none, they are thrown (an XmlException naming the file), like a file that
   * cannot be read.
   */
  public static XMLNode parseXMLNode(XMLNodeFactory<? extends XMLNode> factory, TFile file, boolean keepComments,
                                     ErrorHandler errorHandler) {
    try (InputStream in = file.inputStream()) {
      return new PLXMLParser<XMLNode>(factory).parseInputStream(in, file.toString(), keepComments, errorHandler);
    } catch (XmlException e) {
      throw new XmlException("while parsing: " + file.toPath() + ": " + e.getMessage(), e);
    } catch (IOException e) {
      throw new XmlException("while reading: " + file.toPath(), e);
    }
  }

  /** Overwrites the file with the node tree in the format; a file that cannot be written throws XmlException. */
  public static void writeXMLNode(XMLNode node, TFile file, IXMLNodeFormat format) {
    try {
      file.write(manager -> node.writeTo(manager.outputStream(), format));
    } catch (TIoException e) {
      throw new XmlException(e.getMessage(), e);
    }
  }
}
