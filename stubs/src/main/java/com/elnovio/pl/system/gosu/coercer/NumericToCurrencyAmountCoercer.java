// Stands in for one of the platform's Gosu coercers (platform types: keys, queries, typekeys, money),
// named by the upgrade tool; the Gosu parser stand-in hands out none of them.
package com.elnovio.pl.system.gosu.coercer;

import gw.lang.parser.ICoercer;

public class NumericToCurrencyAmountCoercer implements ICoercer {
}
