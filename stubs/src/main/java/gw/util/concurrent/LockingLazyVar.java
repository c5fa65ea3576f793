// Stands in for the platform's lazy value: init() runs once, on the first get(), under a lock.
package gw.util.concurrent;

public abstract class LockingLazyVar<T> {
  private volatile T _value;
  private volatile boolean _initialized;

  protected abstract T init();

  public T get() {
    if (!_initialized) {
      synchronized (this) {
        if (!_initialized) {
          _value = init();
          _initialized = true;
        }
      }
    }
    return _value;
  }
}
