/*
 * Models the metadata element of a module, in its own namespace, and exposes its name, type,
 * version range, supported application and install status as string attributes. fromInputStream
 * parses a stream with MetadataNode as the only registered node class. The install status is read
 * and written as an InstallStatus value, and an absent attribute stands for NOT_APPLICABLE, so the
 * getter and setter round-trip through whether the attribute is present.
 */
package com.elnovio.tools.locale.module.node;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class MetadataNode extends PLXMLNode {

  public static final String LOCALIZATION_NAMESPACE = "http://elnovio.com/module/metadata";
  public static final QName ELEMENT_NAME = new QName(LOCALIZATION_NAMESPACE, "metadata");

  private static final XMLAttributeDeclaration<String> NAME;
  private static final XMLAttributeDeclaration<String> TYPE;
  private static final XMLAttributeDeclaration<String> MIN_VERSION;
  private static final XMLAttributeDeclaration<String> MAX_VERSION;
  private static final XMLAttributeDeclaration<String> SUPPORTED_APPLICATION;
  private static final XMLAttributeDeclaration<String> INSTALL_STATUS;

  static {
    final XMLNodeMetadataBuilder xb = new XMLNodeMetadataBuilder();

    NAME = xb.attribute("name", String.class).required().build();
    TYPE = xb.attribute("type", String.class).required().build();
    MIN_VERSION = xb.attribute("min-version", String.class).required().build();
    // max-version is optional, so getMaxVersion may return null.
    MAX_VERSION = xb.attribute("max-version", String.class).build();
    SUPPORTED_APPLICATION = xb.attribute("supported-application", String.class).required().build();
    // Optional; getInstallStatus maps its absence to NOT_APPLICABLE.
    INSTALL_STATUS = xb.attribute("install-status", String.class).build();
  }

  /**
   * NOT_APPLICABLE is never stored as text; the attribute being absent stands for it.
   */
  public static enum InstallStatus {
    NOT_APPLICABLE, INSTALLED, NOT_INSTALLED
  }

  public static MetadataNode fromInputStream(InputStream in, String name) {
    return (MetadataNode) PLXMLParser.parseInputStream(in, name, getNodeClasses());
  }

  /**
   * Only MetadataNode is registered with the parser here.
   */
  public static List<Class<? extends PLXMLNode>> getNodeClasses() {

    final List<Class<? extends PLXMLNode>> classes = new ArrayList<Class<? extends PLXMLNode>>();
    classes.add(MetadataNode.class);
    return classes;
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getType() {
    return getAttributeValue(TYPE);
  }

  public String getMinVersion() {
    return getAttributeValue(MIN_VERSION);
  }

  public String getMaxVersion() {
    return getAttributeValue(MAX_VERSION);
  }

  public String getSupportedApplication() {
    return getAttributeValue(SUPPORTED_APPLICATION);
  }

  public InstallStatus getInstallStatus() {
    final String installStatusString = getAttributeValue(INSTALL_STATUS);
    if (installStatusString == null) {
      return InstallStatus.NOT_APPLICABLE;
    } else {
      // The text must match a constant name exactly, for example INSTALLED. Any other value makes
      // valueOf throw IllegalArgumentException.
      return InstallStatus.valueOf(InstallStatus.class, installStatusString);
    }
  }

  public void setInstallStatus(InstallStatus installStatus) {
    // Null and NOT_APPLICABLE both clear the attribute. The containsAttribute check skips the
    // removal when the attribute is not there.
    if ((installStatus == null) || (installStatus == InstallStatus.NOT_APPLICABLE)) {
      if (containsAttribute(INSTALL_STATUS.getAttributeName())) {
        removeAttributeValue(INSTALL_STATUS.getAttributeName());
      }
    } else {
      // Stores the constant name, which getInstallStatus parses back with valueOf.
      setAttributeValue(INSTALL_STATUS.getAttributeName(), installStatus.toString());
    }
  }
}
