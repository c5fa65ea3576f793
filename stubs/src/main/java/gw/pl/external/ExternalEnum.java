// Stand-in for the external API library's mark of the enums the external code generator writes.
package gw.pl.external;

public interface ExternalEnum {
}
