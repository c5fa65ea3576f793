/*
 * XML element node that also carries the merge config used to compare it. Its clone can copy
 * either a whole subtree or a single element without children.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.elnovio.tools.upgrade2.merge.format.xml.config.XmlNodeConfig;

import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;

import javax.xml.namespace.QName;

public class XmlPreMergeNode extends PLXMLNode {

  private XmlNodeConfig _config;

  public XmlPreMergeNode() {
  }

  public XmlPreMergeNode(QName qname) {
    super(qname);
  }

  public void setConfig(XmlNodeConfig config) {
    _config = config;
  }

  public XmlNodeConfig getConfig() {
    // Unset configs are resolved from the parent's config and cached, so a root must have its
    // config set before this is called.
    if (_config == null) {
      _config = ((XmlPreMergeNode) (Object) getParent()).getConfig().getChildConfig(this);
    }
    return _config;
  }

  public XmlPreMergeNode clone(boolean deep) {
    XmlPreMergeNode clone;
    if (deep) {
      clone = (XmlPreMergeNode) super.clone();
    } else {
      clone = new XmlPreMergeNode();
      clone.setQName(getQName());
      clone.setAttributes(new HashMap<String, String>(getAttributes()));
      clone.setComment(getComment());
      clone.parseSetLocation(getLocation()); //preserve location
      clone.setCommented(isCommented());
    }
    // The config field is copied as is; if it was still unset, the clone later resolves it from
    // its own parent.
    clone.setConfig(_config);
    return clone;
  }

  public boolean isEqualNode(XmlPreMergeNode node) {
    return _equals(node);
  }

  public int getHashCode() {
    return super._hashCode();
  }
}
