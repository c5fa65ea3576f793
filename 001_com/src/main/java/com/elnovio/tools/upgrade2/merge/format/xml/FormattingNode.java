/*
 * Pairs a parsed XML tree with the file it came from and, once formatting has run, the reformatted
 * tree to write back. Callers read with readFromFile or readFromStream, let XmlPreMergeFormatter
 * set the output, then call writeOutputToFile. That call overwrites the source file in
 * diff-friendly layout.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;

import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

import org.xml.sax.Attributes;

public class FormattingNode {
  private final TFile _file;
  private final XmlPreMergeNode _input;
  /**
   * Null until setOutput; writeOutputToFile does nothing while it is null.
   */
  private XmlPreMergeNode _output;

  private FormattingNode(XmlPreMergeNode input, TFile file) {
    _input = input;
    _file = file;
  }

  public void setOutput(XmlPreMergeNode output) {
    _output = output;
  }

  public TFile getFile() {
    return _file;
  }

  public XmlPreMergeNode getInput() {
    return _input;
  }

  public XmlPreMergeNode getOutput() {
    return _output;
  }

  public static FormattingNode readFromStream(InputStream in) throws IOException {
    PLXMLParser<XmlPreMergeNode> parser = createParser();
    XmlPreMergeNode node = parser.parseInputStream(in, null);
    // Nodes read this way carry no file, so writing an output needs a node created by
    // readFromFile.
    return new FormattingNode(node, null);
  }

  public static FormattingNode readFromFile(TFile file) throws IOException {
    PLXMLParser<XmlPreMergeNode> parser = createParser();
    try (InputStream in = new BufferedInputStream(file.inputStream())) {
      XmlPreMergeNode node = parser.parseInputStream(in, file.name());
      return new FormattingNode(node, file);
    }
  }

  public void writeOutputToFile() throws IOException {
    if (getOutput() == null) {
      return;
    }
    try (OutputStream out = new BufferedOutputStream(getFile().outputStream(OutputMode.OVERWRITE))) {
      getOutput().writeTo(out, IXMLNodeFormat.DIFF_FRIENDLY);
    }
  }

  /**
   * Builds every element as an XmlPreMergeNode from its qualified name, which is what lets the
   * formatter cast parsed children to XmlPreMergeNode.
   */
  private static PLXMLParser<XmlPreMergeNode> createParser() {
    return new PLXMLParser<XmlPreMergeNode>(new XMLNodeFactory<XmlPreMergeNode>() {
      @Override
      public XmlPreMergeNode createNode(QName qname, XmlPreMergeNode parent, Attributes attributes) {
        return new XmlPreMergeNode(qname);
      }
    });
  }
}
