// Stand-in for the Gosu parser's conversion that the source does not write: it stands where the
// converted expression stands, at the same place.
package gw.lang.parser.expressions;

public interface IImplicitTypeAsExpression extends ITypeAsExpression {
}
