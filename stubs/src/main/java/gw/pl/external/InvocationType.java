// Stand-in for the external API library's kind of an external feature call: a method, or the adder
// or remover of an entity's array.
package gw.pl.external;

public enum InvocationType {
  METHOD, COLLECTION_ADD_METHOD, COLLECTION_REMOVE_METHOD
}
