package com.elnovio.tools.upgrade2.config;

import gw.pl.util.ExceptionUtil;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;

import javax.xml.namespace.QName;

import net.sf.cotta.TFile;

public class XmlUtil {
  
  /**
   * Parses an XML file and returns the root node.
   * 
   * @param file The XML file to parse.
   * @return The root node of the file.
   */
  public static PLXMLNode parseXml(TFile file) {
    try {
      PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(BasicXMLNodeFactory.INSTANCE);
      return parser.parseInputStream(file.inputStream(), file.name(), false, null);
    } catch (IOException e) {
      // parseXml declares no checked exception, so the IOException is handed to
      // ExceptionUtil.throwUnchecked.
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }
  
  public static PLXMLNode createXmlNode(String elementName) {
    // The QName has no namespace, so lookups that use a namespaced QName will not match this node.
    return BasicXMLNodeFactory.INSTANCE.createNode(new QName(elementName), null, null);
  }
  
  public static PLXMLNode createXmlNode(QName name) {
    return BasicXMLNodeFactory.INSTANCE.createNode(name, null, null);
  }

}
