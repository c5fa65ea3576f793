// Stand-in for one of the Gosu parser's coercers, named by the upgrade tool; the parser stand-in
// hands out none of this kind (it reads no blocks or type variables).
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class PriorityDelegatingCoercer implements ICoercer {
}
