/**
 * Puts this package's elements in the entity-model namespace and leaves attributes unqualified;
 * the namespace is the same string as ENTITY_MODEL_XML_SCHEMA_NS_URI.
 */
@XmlSchema(namespace = "http://www.elnovio.com/entityModel/1.0", elementFormDefault = XmlNsForm.QUALIFIED, attributeFormDefault = XmlNsForm.UNQUALIFIED)
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
