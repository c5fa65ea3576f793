// Stand-in for the Gosu parser's coercer of a String to java.lang.StringBuffer.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class StringBufferCoercer implements ICoercer {
}
