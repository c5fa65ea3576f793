/*
 * Writes the module's AggLimitCalcCriteria typelist extension under config/extensions, creating
 * that directory when needed and replacing any existing file. The file gets one typecode per
 * supplied code, and that code is used as the code, desc and name. An empty set yields just the
 * root element. IO failures come out as an unchecked RuntimeException.
 */
package com.elnovio.tools.upgrade2.diamond;

import gw.xml.XMLNodeFormat;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

public class AggLimitCalcCriteriaManagerImpl implements AggLimitCalcCriteriaManager {

  private TDirectory module;

  public AggLimitCalcCriteriaManagerImpl(TDirectory module) {
    super();
    this.module = module;
  }

  @Override
  public void publishAdditionalTypes(Set<String> types) {
    TDirectory extensions = module.dir("config/extensions");
    try {
      extensions.ensureExists();
      final String filename = "AggLimitCalcCriteria.ttx";
      TFile ttx = extensions.file(filename);
      PLXMLNode root = createTypelistXmlNode("typelistextension");
      root.setAttributeValue("desc", "AggLimitCalcCriteria");
      root.setAttributeValue("name", "AggLimitCalcCriteria");

      // The set's iteration order decides the order of the typecodes in the file.
      for (String s : types) {
        PLXMLNode child = createTypelistXmlNode("typecode");
        child.setAttributeValue("code", s);
        child.setAttributeValue("desc", s);
        child.setAttributeValue("name", s);
        root.addChild(child);
      }
      try (OutputStream os = ttx.outputStream(OutputMode.OVERWRITE)) {
        root.writeTo(os, XMLNodeFormat.DIFF_FRIENDLY);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each element is created in the typelist namespace, so the root and its typecode children share
   * it.
   */
  private static PLXMLNode createTypelistXmlNode(String elementName) {
    final String TYPELIST_XML_NS = "http://elnovio.com/typelists";
    return BasicXMLNodeFactory.INSTANCE.createNode(new QName(TYPELIST_XML_NS, elementName), null, null);
  }

}
