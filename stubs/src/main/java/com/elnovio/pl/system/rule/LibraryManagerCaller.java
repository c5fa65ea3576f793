// Stands in for the platform's caller of the rules' library functions: a function is called by name
// with its arguments and returns its result.
package com.elnovio.pl.system.rule;

public interface LibraryManagerCaller {
  Object callLibraryFunction(String functionName, Object[] args);
}
