// Stand-in for the platform's handle of a Gosu expression of a PCF attribute; no Gosu is compiled,
// so it keeps the expression's code.
package com.elnovio.pl.web.config.expression;

public interface IMethodHandle {
  /** The expression as written in the PCF file. */
  String getCodeString();
}
