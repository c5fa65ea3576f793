// Stand-in for the Gosu parser's coercer of a type literal to its java.lang.Class.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class MetaTypeToClassCoercer implements ICoercer {
}
