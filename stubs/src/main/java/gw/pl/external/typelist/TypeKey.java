// Stand-in for the external API library's typekey, which the external typelist classes the external
// code generator writes extend: one code of a typelist.
package gw.pl.external.typelist;

public abstract class TypeKey {
  private final String _code;

  protected TypeKey(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }

  @Override
  public String toString() {
    return _code;
  }
}
