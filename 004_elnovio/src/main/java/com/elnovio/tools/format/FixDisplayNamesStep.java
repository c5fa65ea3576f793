/*
 * Reformat step for display name files that trims surrounding whitespace from the root element's
 * DisplayName child and writes the file back in the diff-friendly layout.
 */
package com.elnovio.tools.format;

import com.elnovio.commons.util.CottaUtil;

import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;

import javax.xml.namespace.QName;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public class FixDisplayNamesStep extends ReformatXMLStep {

  public FixDisplayNamesStep() {
    // Label, file pattern and directory go to the superclass, so only doFile is changed here.
    super("Reformat Display Name Files", ".*\\.xml", "config/displaynames");
  }

  @Override
  public void doFile(TFile file) throws TIoException {
    XMLNode node = CottaUtil.parseXMLNode((XMLNodeFactory) new SimpleXMLNodeFactory(), file, null);
    XMLNode displayName = (XMLNode) node.getChildElement(new QName("DisplayName"));
    displayName.setText(displayName.getText().trim());
    CottaUtil.writeXMLNode(node, file, IXMLNodeFormat.DIFF_FRIENDLY);
  }
}
