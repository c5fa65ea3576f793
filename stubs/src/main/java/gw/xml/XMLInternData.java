// Stands in for the platform's mark of an XML node factory whose documents the parser may intern
// (their attribute values, which repeat across many files).
package gw.xml;

public interface XMLInternData {
  boolean shouldIntern();
}
