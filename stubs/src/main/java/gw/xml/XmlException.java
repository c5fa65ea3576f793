// Stands in for the platform's unchecked XML error: a document that cannot be read or parsed.
package gw.xml;

public class XmlException extends RuntimeException {
  public XmlException(String message) {
    super(message);
  }

  public XmlException(String message, Throwable cause) {
    super(message, cause);
  }
}
