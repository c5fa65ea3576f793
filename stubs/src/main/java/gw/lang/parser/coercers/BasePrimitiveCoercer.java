// Stand-in for the Gosu parser's base of the coercers between primitive types, their boxes and
// String.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public abstract class BasePrimitiveCoercer implements ICoercer {
}
