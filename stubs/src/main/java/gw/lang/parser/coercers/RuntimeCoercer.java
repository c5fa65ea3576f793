// Stand-in for the Gosu parser's cast that only a run-time check decides: a type to one of its subtypes.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class RuntimeCoercer implements ICoercer {
}
