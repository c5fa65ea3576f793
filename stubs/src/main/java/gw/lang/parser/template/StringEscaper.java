// Stand-in for the Gosu template runtime's escaper of the values a template writes.
package gw.lang.parser.template;

public interface StringEscaper {
  String escape(String text);
}
