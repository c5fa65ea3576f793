// Stand-in for the Gosu parser's coercer to java.math.BigInteger from numbers and String.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class BigIntegerCoercer implements ICoercer {
}
