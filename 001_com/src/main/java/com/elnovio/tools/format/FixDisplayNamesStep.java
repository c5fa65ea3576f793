/*
 * Trims surrounding whitespace from the DisplayName text of each .en file under
 * config/displaynames and writes the file back in the diff-friendly XML format. It expects each
 * file's root element to have a DisplayName child, and only that element's text is changed.
 */
package com.elnovio.tools.format;

import gw.pl.util.CottaUtil;
import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;

import javax.xml.namespace.QName;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class FixDisplayNamesStep extends ReformatXMLStep {
  public FixDisplayNamesStep() {
    super("Reformat Display Name Files", ".*\\.en", "config/displaynames");
  }

  @Override
  public void doFile(TFile file) throws TIoException {
    XMLNode node = CottaUtil.parseXMLNode(new SimpleXMLNodeFactory(), file, null);
    XMLNode displayName = (XMLNode) node.getChildElement(new QName("DisplayName"));
    displayName.setText(displayName.getText().trim());
    CottaUtil.writeXMLNode(node, file, IXMLNodeFormat.DIFF_FRIENDLY);
  }
}
