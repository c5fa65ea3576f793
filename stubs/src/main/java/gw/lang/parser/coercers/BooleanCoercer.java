// Stand-in for the Gosu parser's coercer to boolean (and its box) from its box and String.
package gw.lang.parser.coercers;

public class BooleanCoercer extends BasePrimitiveCoercer {
}
