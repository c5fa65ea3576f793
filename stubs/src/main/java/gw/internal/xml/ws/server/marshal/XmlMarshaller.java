// Stands in for the platform's marshaller of web service calls, kept to its check of a web service
// (the types of its operations must have an XML form, their names must be unique), of a class
// marked @WsiExportable (its properties must have one) and the messages of the WSDL generators and
// the annotations verifier.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.internal.xml.ws.server.WsiUtilities;
import gw.lang.reflect.IType;

import java.text.MessageFormat;
import java.util.List;

public final class XmlMarshaller {
  public static final Message GEN_XML_ERROR = new Message("Error generating WSDL for {0}: {1}");
  public static final Message GEN_CHECKING = new Message("Checking {0}");
  public static final Message GEN_CHANGED = new Message("Changed {0}");
  public static final Message GEN_CLASS_CANNOT_BE_BOTH_WS_AND_EXPORT = new Message("{0} is a web service, so it cannot be annotated @{1} too");
  public static final Message WS_WARN_Annontation_Not_Available = new Message("{0} asks to be available while the server starts, which it is not before {1}");
  public static final Message WS_ERR_Annotation_Only_For_WebService = new Message("{0} is not a web service, so it cannot be annotated @{1}");

  private XmlMarshaller() {
  }

  /** What keeps the web service from being offered; empty when nothing does. */
  public static List<String> checkWebservice(IType type) {
    return WebservicesServletBase.checkWebservice(type);
  }

  /** What keeps objects of a class marked @WsiExportable from having an XML form; empty when nothing does. */
  public static List<String> checkExportable(IType type) {
    return WsiUtilities.checkExportable(type);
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
