// Stands in for the platform's XML node type: what every node class of the XML node layer is.
package gw.xml;

public interface IXMLNode {
}
