// Stand-in for the Gosu parser's checked exception of an expression that does not parse; the
// tools only declare it (the security dictionary's page readers), nothing here raises it.
package gw.lang.parser.exceptions;

public class ParseException extends Exception {
}
