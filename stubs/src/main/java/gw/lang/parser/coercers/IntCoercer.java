// Stand-in for the Gosu parser's coercer to int (and its box) from the other primitives, their
// boxes and String.
package gw.lang.parser.coercers;

public class IntCoercer extends BasePrimitiveCoercer {
}
