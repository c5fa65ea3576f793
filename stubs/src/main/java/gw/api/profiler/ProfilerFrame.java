// Stands in for the platform's profiler frame: one open section of a thread's work under a tag.
package gw.api.profiler;

public class ProfilerFrame {
  private final ProfilerTag _tag;

  public ProfilerFrame(ProfilerTag tag) {
    _tag = tag;
  }

  @Override
  public String toString() {
    return _tag.toString();
  }
}
