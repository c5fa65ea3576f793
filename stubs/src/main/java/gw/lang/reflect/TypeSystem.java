// Stand-in for the Gosu type system, kept to what the config tools' start calls: its global lock and
// its execution environment. The types themselves are not here.
package gw.lang.reflect;

import gw.lang.reflect.module.IExecutionEnvironment;

import java.util.concurrent.locks.ReentrantLock;

public final class TypeSystem {
  private static final ReentrantLock LOCK = new ReentrantLock();
  private static final IExecutionEnvironment EXECUTION_ENVIRONMENT = new IExecutionEnvironment() {
  };

  private TypeSystem() {
  }

  public static void lock() {
    LOCK.lock();
  }

  public static void unlock() {
    LOCK.unlock();
  }

  public static IExecutionEnvironment getExecutionEnvironment() {
    return EXECUTION_ENVIRONMENT;
  }
}
