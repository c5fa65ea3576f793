// Stand-in for the Gosu parser's coercer to double (and its box) from the other primitives, their
// boxes and String.
package gw.lang.parser.coercers;

public class DoubleCoercer extends BasePrimitiveCoercer {
}
