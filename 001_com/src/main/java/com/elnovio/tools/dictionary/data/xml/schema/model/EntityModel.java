/*
 * JAXB root for the entityModel document: app name, app version and model version attributes plus
 * one ordered list of top-level entity, delegate and typelist elements. Both parsers iterate
 * getObjects and dispatch on the runtime type of each item.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root tag of the document must be entityModel for this class to be unmarshalled from it.
 */
@XmlRootElement(name = "entityModel")
public final class EntityModel {
  private final List<Object> _objects = new ArrayList<Object>();
  private String _appName;
  private String _appVersion;
  private String _modelVersion;

  @SuppressWarnings("UnusedDeclaration")
  @XmlElements({
          @XmlElement(name = "entity", type = Entity.class),
          @XmlElement(name = "delegate", type = Delegate.class),
          @XmlElement(name = "typelist", type = TypeList.class),
  })
  public List<Object> getObjects() {
    return _objects;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "appName")
  public String getAppName() {
    return _appName;
  }

  /**
   * Fills appName; the reference parser later copies this value into the index's product name.
   */
  public void setAppName(String productName) {
    _appName = productName;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "appVersion")
  public String getAppVersion() {
    return _appVersion;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setAppVersion(String appVersion) {
    _appVersion = appVersion;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "modelVersion")
  public String getModelVersion() {
    return _modelVersion;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setModelVersion(String modelVersion) {
    _modelVersion = modelVersion;
  }
}
