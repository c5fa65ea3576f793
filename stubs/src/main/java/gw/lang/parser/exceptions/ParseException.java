// Stands in for the Gosu parser's exception for code that does not parse.
package gw.lang.parser.exceptions;

public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}
