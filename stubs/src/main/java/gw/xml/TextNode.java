// Stands in for the platform's parsed object that keeps the text of its element: the text comes in
// pieces, then is trimmed once the element ends (see ConfigHandler).
package gw.xml;

public interface TextNode {
  void addText(String text);

  void trimText();
}
