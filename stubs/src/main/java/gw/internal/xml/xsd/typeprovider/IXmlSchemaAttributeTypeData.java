// Stands in for the platform's XML type data of the type of a global attribute of a schema.
package gw.internal.xml.xsd.typeprovider;

public interface IXmlSchemaAttributeTypeData extends IXmlTypeData {
}
