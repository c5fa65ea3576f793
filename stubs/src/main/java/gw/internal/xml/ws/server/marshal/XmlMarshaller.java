// Stands in for the platform's marshaller of web service calls, kept to its check of a web service
// (the types of its operations must have an XML form, their names must be unique) and the messages
// of the WSDL generators.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.lang.reflect.IType;

import java.text.MessageFormat;
import java.util.List;

public final class XmlMarshaller {
  public static final Message GEN_XML_ERROR = new Message("Error generating WSDL for {0}: {1}");
  public static final Message GEN_CHECKING = new Message("Checking {0}");
  public static final Message GEN_CHANGED = new Message("Changed {0}");

  private XmlMarshaller() {
  }

  /** What keeps the web service from being offered; empty when nothing does. */
  public static List<String> checkWebservice(IType type) {
    return WebservicesServletBase.checkWebservice(type);
  }

  /** A message whose {0}, {1}... the arguments fill. */
  public static final class Message {
    private final String _pattern;

    Message(String pattern) {
      _pattern = pattern;
    }

    public String localize(Object... args) {
      return MessageFormat.format(_pattern, args);
    }
  }
}
