// Stands in for the platform's profiler: each thread keeps a stack of open frames; push opens a
// frame for a tag, and pop closes it with any frame left open above it.
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayDeque;
import java.util.Deque;

public class Profiler {
  private static final ThreadLocal<Deque<ProfilerFrame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

  private Profiler() {
  }

  public static ProfilerFrame push(ProfilerTag tag) {
    ProfilerFrame frame = new ProfilerFrame(tag);
    FRAMES.get().push(frame);
    return frame;
  }

  public static void pop(ProfilerFrame frame) {
    Deque<ProfilerFrame> frames = FRAMES.get();
    if (!frames.contains(frame)) {
      throw new IllegalStateException("Profiler frame " + frame + " is not open on this thread");
    }
    while (frames.pop() != frame) {
      // frames opened above this one and never popped close with it
    }
  }
}
