// Stands in for the platform's XML type: a type the schemas of the modules define.
package gw.internal.xml.xsd.typeprovider;

import gw.lang.reflect.IType;

public interface IXmlType extends IType {
}
