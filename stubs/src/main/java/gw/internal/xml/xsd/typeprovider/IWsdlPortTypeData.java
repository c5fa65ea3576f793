// Stands in for the platform's XML type data of the type of a port of a WSDL document.
package gw.internal.xml.xsd.typeprovider;

public interface IWsdlPortTypeData extends IXmlTypeData {
}
