// Stands in for the platform's XML output format: how an XML node tree is laid out when written.
package gw.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.namespace.QName;

public interface IXMLNodeFormat {
  /** Attributes on the element's line, namespace declarations first and the rest by name. */
  IXMLNodeFormat DEFAULT = new DefaultXMLNodeFormat();

  /** As DEFAULT, but with each attribute of a many-attribute element on a line of its own. */
  IXMLNodeFormat DIFF_FRIENDLY = new DefaultXMLNodeFormat() {
    @Override
    public boolean isAttributePerLine() {
      return true;
    }
  };

  boolean isAttributePerLine();

  /** Whether a blank line separates the children of the root element. */
  boolean isNewLinePerTopLevelElement();

  /** Puts the attribute names of an element in the order they are written. */
  void sortAttributes(QName elementName, List<String> attributeNames);

  /** The width at which comments are wrapped, or -1 to leave them as they are. */
  int getCommentLineBreak();

  /** Whether an element's text stands on lines of its own between its tags. */
  boolean isNewLinesForValue();

  boolean isUseDoubleQuotes();

  /** Whether text holding markup characters is written as CDATA rather than escaped. */
  boolean isUseCDATAForNodeContents();

  class DefaultXMLNodeFormat implements IXMLNodeFormat {
    public boolean isAttributePerLine() {
      return false;
    }

    public boolean isNewLinePerTopLevelElement() {
      return false;
    }

    public void sortAttributes(QName elementName, List<String> attributeNames) {
      List<String> declarations = new ArrayList<>();
      for (String name : attributeNames) {
        if (name.equals("xmlns") || name.startsWith("xmlns:")) {
          declarations.add(name);
        }
      }
      attributeNames.removeAll(declarations);
      Collections.sort(attributeNames);
      attributeNames.addAll(0, declarations);
    }

    public int getCommentLineBreak() {
      return -1;
    }

    public boolean isNewLinesForValue() {
      return false;
    }

    public boolean isUseDoubleQuotes() {
      return true;
    }

    public boolean isUseCDATAForNodeContents() {
      return true;
    }
  }
}
