// Stand-in for the Gosu parser's source of a class: the text of its file.
package gw.lang.parser;

public interface ISource {
  String getSource();
}
