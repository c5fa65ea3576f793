// Stand-in for the external API library's kind of an external feature call.
package gw.pl.external;

public enum InvocationType {
  METHOD
}
