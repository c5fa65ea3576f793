// Stand-in for the Gosu parser's key of a message.
package gw.lang.parser.resources;

public class ResourceKey {
  private final String _key;

  public ResourceKey(String key) {
    _key = key;
  }

  public String getKey() {
    return _key;
  }

  @Override
  public String toString() {
    return _key;
  }
}
