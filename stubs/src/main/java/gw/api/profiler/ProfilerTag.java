// Stands in for the platform's profiler tags: the named kinds of timed sections.
package gw.api.profiler;

public class ProfilerTag {
  public static final ProfilerTag PING_THREAD = new ProfilerTag("PingThread");
  public static final ProfilerTag UDP_LISTENER = new ProfilerTag("UDPListener");

  private final String _name;

  public ProfilerTag(String name) {
    _name = name;
  }

  @Override
  public String toString() {
    return _name;
  }
}
