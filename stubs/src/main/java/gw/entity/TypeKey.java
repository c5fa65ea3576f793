// Stands in for the platform's typekey: one code of a typelist.
package gw.entity;

public interface TypeKey {
  String getCode();
}
