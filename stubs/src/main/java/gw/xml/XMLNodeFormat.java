// Stands in for the platform's XML output formats under the name some tools use: the formats of
// IXMLNodeFormat (XMLNodeFormat.DEFAULT, XMLNodeFormat.DIFF_FRIENDLY).
package gw.xml;

public interface XMLNodeFormat extends IXMLNodeFormat {
}
