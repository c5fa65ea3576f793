// Stands in for the platform's XML type data of the type instance type of a complex type of a schema (named, or anonymous inside an element).
package gw.internal.xml.xsd.typeprovider;

public interface IXmlSchemaTypeInstanceTypeData extends IXmlTypeData {
}
