// Stand-in for the Gosu parser's coercer to java.util.Date from String, Number and Calendar.
package gw.lang.parser.coercers;

import gw.lang.parser.ICoercer;

public class DateCoercer implements ICoercer {
}
