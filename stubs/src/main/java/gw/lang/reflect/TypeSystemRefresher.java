// Stand-in for the Gosu type system's refresher used while verifying many types: between start and
// stop, maybeRefresh refreshes the type system (dropping every type read so far) when more than
// three quarters of the maximum heap is in use, so that a long verification does not run out of
// memory.
package gw.lang.reflect;

public final class TypeSystemRefresher {
  private static final TypeSystemRefresher INSTANCE = new TypeSystemRefresher();

  private boolean _started;

  private TypeSystemRefresher() {
  }

  public static TypeSystemRefresher getInstance() {
    return INSTANCE;
  }

  public synchronized void start() {
    _started = true;
  }

  public synchronized void stop() {
    _started = false;
  }

  public synchronized void maybeRefresh() {
    Runtime runtime = Runtime.getRuntime();
    if (_started && runtime.totalMemory() - runtime.freeMemory() > runtime.maxMemory() / 4 * 3) {
      TypeSystem.refresh(true);
    }
  }
}
