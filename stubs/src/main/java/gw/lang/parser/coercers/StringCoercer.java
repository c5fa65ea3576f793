// Stand-in for the Gosu parser's coercer of any value to String.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class StringCoercer implements ICoercer {
}
