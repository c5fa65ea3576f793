// Stand-in for the Gosu type system's loader of the types of properties files. The stand-in type
// system reads no properties files as types, so none is made; the verifiers look the class up by
// name to pass over the types it would load.
package gw.internal.gosu.properties;

public final class PropertiesTypeLoader {
  private PropertiesTypeLoader() {
  }
}
