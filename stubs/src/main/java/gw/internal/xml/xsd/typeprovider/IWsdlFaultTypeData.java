// Stands in for the platform's XML type data of the type of a fault of a WSDL document.
package gw.internal.xml.xsd.typeprovider;

public interface IWsdlFaultTypeData extends IXmlTypeData {
}
