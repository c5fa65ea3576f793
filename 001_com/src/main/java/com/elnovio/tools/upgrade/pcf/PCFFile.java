/*
 * Reads a PCF type's first source file into a buffer and records where each line begins. It uses
 * that table to turn XML node line and column locations into character offsets. findFragment
 * extracts either a quoted attribute value or an element body and unescapes it into a
 * PCFCodeFragment. save escapes the edited text and splices it over the original range, which
 * shifts every later offset by the change in length.
 */
package com.elnovio.tools.upgrade.pcf;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;

import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.xml.FileNameAndLineNumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PCFFile extends SourceFile {
  public static final Pattern STRING_PATTERN = Pattern.compile("\".*?\"");
  public static final String CDATA_START = "<![CDATA[";
  public static final String CDATA_END = "]]>";

  /**
   * Entry i is the offset of the first character of line i+1.
   */
  private List<Integer> _offsets = new ArrayList<Integer>();
  
  public PCFFile(IPCFType type) throws UpgradeException {
    super(getStringBuilder(type));
  
    int offset = 0;
    // Example: for "a\r\nb\nc", "\r\n" at 1 beats "\n" at 2, so the next line starts at 3. The
    // "\n" at 4 then gives 5, and the offsets are [0,3,5]. A lone "\r" never ends a line.
    while (true) {
      _offsets.add(offset);
      int n = index(_source, offset, "\n");
      int r = index(_source, offset, "\r");
      int rn = index(_source, offset, "\r\n");
      if (n == Integer.MAX_VALUE && rn == Integer.MAX_VALUE) {
        return;
      }
      if (rn < n && rn <= r) {
        offset = rn + 2;
      } else {
        offset = n + 1;
      }
    }
  }

  private static String getStringBuilder(IPCFType type) throws UpgradeException{
    IFile file = type.getSourceFiles()[0];
    try {
      return FileUtil.readFile(file.toJavaFile());
    } catch (IOException e) {
      throw new UpgradeException(e);
    }
  }

  /**
   * Returns MAX_VALUE instead of -1, so a missing separator never wins the smallest-index
   * comparison.
   */
  private int index(StringBuilder text, int offset, String ch) {
    int i = text.indexOf(ch, offset);
    if(i < 0) {
      i = Integer.MAX_VALUE;
    }
    return i;
  }
  
  public PCFCodeFragment findFragment(AbstractPCFXMLNode node, String attributeName) {
    FileNameAndLineNumber loc = node.getLocation();
    int end = _offsets.get(loc.getLineNumber() - 1) + loc.getColumnNumber() - 1;

    String header = "<" + node.getElementName();
    // Walks back to the nearest start tag of this element before that point.
    int start = _source.lastIndexOf(header, end);

    Pattern pattern = Pattern.compile(attributeName + "\\s*=\\s*\"");
    Matcher attrMatcher = pattern.matcher(_source);
    // The search runs forward through the whole buffer. The start<end check rejects a match lying
    // past the node's location, since that would belong to a later element.
    if (attrMatcher.find(start + header.length())) {
      // The match ends just past the opening quote. Stepping back one puts STRING_PATTERN's search
      // on the quote itself.
      start = attrMatcher.end() - 1;
      if (start < end) {
        Matcher stringMatcher = STRING_PATTERN.matcher(_source);
        stringMatcher.find(start);

        end = stringMatcher.end();
        // Drops the surrounding quotes. Inside the value a quote appears as &quot;, so the
        // non-greedy pattern stops at the closing quote.
        start++;
        end--;

        String source = unescape(_source.substring(start, end), false);
        return new PCFCodeFragment(start, end, source);
      }
    }
    return null;
  }

  /**
   * Assumes the node's location is just after its start tag. The body runs to the next closing tag
   * of that element name.
   */
  public PCFCodeFragment findFragment(AbstractPCFXMLNode node) {
    FileNameAndLineNumber loc = node.getLocation();
    int start = _offsets.get(loc.getLineNumber() - 1) + loc.getColumnNumber() - 1;

    String footer = "</" + node.getElementName() + ">";
    int end = _source.indexOf(footer, start);

    String source = unescape(_source.substring(start, end), true);
    return new PCFCodeFragment(start, end, source);
  }

  /**
   * Code-block text is wrapped in CDATA unchanged. Attribute text gets XML entities, with "&"
   * replaced first so the entities added afterwards are not escaped again.
   */
  private String escape(String text, boolean codeBlock) {
    if (codeBlock) {
      text = CDATA_START + text + CDATA_END;
    } else {
      text = text.replace("&", "&amp;");
      text = text.replace("\"", "&quot;");
      text = text.replace("'", "&apos;");
      text = text.replace("<", "&lt;");
      text = text.replace(">", "&gt;");
    }
    return text;
  }

  /**
   * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<". A code block without a
   * CDATA prefix falls through to entity decoding.
   */
  private String unescape(String text, boolean codeBlock) {
    if (codeBlock && text.startsWith(CDATA_START)) {
      return text.substring(CDATA_START.length(), text.length() - CDATA_END.length());
    } else {
      text = text.replace("&quot;", "\"");
      text = text.replace("&apos;", "'");
      text = text.replace("&lt;", "<");
      text = text.replace("&gt;", ">");
      text = text.replace("&amp;", "&");
    }
    return text;
  }

  /**
   * Uses the offsets recorded when the fragment was found. Fragments found earlier and lying after
   * this range are then out of position.
   */
  public void save(PCFCodeFragment fragment, boolean codeBlock) {
    int start = fragment.getStart();
    int end = fragment.getEnd();

    String text = escape(fragment.getText(), codeBlock);
    _source.replace(start, end, text);
  }
}
