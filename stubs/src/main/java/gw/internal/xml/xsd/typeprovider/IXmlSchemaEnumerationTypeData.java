// Stands in for the platform's XML type data of a simple type of a schema that enumerates its values.
package gw.internal.xml.xsd.typeprovider;

import gw.lang.reflect.IEnumType;

public interface IXmlSchemaEnumerationTypeData extends IXmlTypeData, IEnumType {
}
