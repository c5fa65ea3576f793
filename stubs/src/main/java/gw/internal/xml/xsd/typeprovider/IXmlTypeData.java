// Stands in for the platform's data of an XML type: the members it declares itself and the
// fingerprint of the schema it comes from.
package gw.internal.xml.xsd.typeprovider;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.List;

public interface IXmlTypeData {
  String getName();

  /** The properties the type declares itself, in a list of the caller's own. */
  List<IPropertyInfo> getDeclaredProperties();

  List<IConstructorInfo> getDeclaredConstructors();

  /** A number that changes when the schema the type comes from changes. */
  long getFingerprint();
}
