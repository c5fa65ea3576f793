// Stand-in for the platform's PCF expression that may be absent, such as a widget's required.
package com.elnovio.pl.web.config.expression;

public class OptionalMethodHandle {
  private final IMethodHandle _methodHandle;

  public OptionalMethodHandle(IMethodHandle methodHandle) {
    _methodHandle = methodHandle;
  }

  public boolean isEmpty() {
    return _methodHandle == null;
  }

  public IMethodHandle getMethodHandle() {
    return _methodHandle;
  }
}
