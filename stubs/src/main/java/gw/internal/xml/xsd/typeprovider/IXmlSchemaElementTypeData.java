// Stands in for the platform's XML type data of a global element of a schema.
package gw.internal.xml.xsd.typeprovider;

import gw.internal.xml.SchemaIndex;

import javax.xml.namespace.QName;

public interface IXmlSchemaElementTypeData extends IXmlTypeData {
  QName getQName();

  /** The index of the schema that declares the element. */
  SchemaIndex getSchemaIndex();
}
