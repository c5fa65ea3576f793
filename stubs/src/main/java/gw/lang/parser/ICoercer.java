// Stand-in for the Gosu parser's coercer: what converts a value of one type where another is
// expected. The parser's coercion manager (gw.internal.gosu.parser.CoercionManager) chooses one for
// each implicit or explicit conversion; its class tells which conversion it is.
package gw.lang.parser;

public interface ICoercer {
}
