// Stand-in for the Gosu parser's name of a local variable, parameter, field or property of the
// enclosing class, or "this".
package gw.internal.gosu.parser.expressions;

import gw.internal.gosu.parser.Expression;
import gw.lang.reflect.IType;

public class Identifier extends Expression {
  private final boolean _writable;

  public Identifier(IType type, boolean writable) {
    super(type);
    _writable = writable;
  }

  /** Whether a value may be assigned to it. */
  public boolean isWritable() {
    return _writable;
  }
}
