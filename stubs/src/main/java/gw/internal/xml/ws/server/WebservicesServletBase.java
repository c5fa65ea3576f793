// Stands in for the platform's servlet of the web services, kept to what the tools ask of it: the
// web services of the application (the Gosu classes annotated @WsiWebService) and their check. No
// request is served.
package gw.internal.xml.ws.server;

import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.xml.ws.annotation.WsiWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WebservicesServletBase {
  private static final WebservicesServletBase DEFAULT_LOCAL = new PLWebservicesServlet();

  /** The servlet that serves the local web services. */
  public static WebservicesServletBase getDefaultLocalWebservicesServlet() {
    return DEFAULT_LOCAL;
  }

  /** The names of the Gosu classes annotated @WsiWebService, sorted; classes with errors among them. */
  public static Set<String> getAllWebserviceTypesStatic() {
    Set<String> names = new TreeSet<>();
    GosuClassTypeLoader loader = GosuClassTypeLoader.getDefaultClassLoader();
    if (loader == null) {
      return names;
    }
    IType annotation = TypeSystem.get(WsiWebService.class);
    for (String name : loader.getRepository().getAllTypeNames(".gs")) {
      IType type = TypeSystem.getByFullNameIfValid(name);
      try {
        if (type != null && type.getTypeInfo().hasAnnotation(annotation)) {
          names.add(name);
        }
      } catch (ErrantGosuClassException e) {
        if (loader.getRepository().findClass(name, ".gs").getSource().getSource().contains("@WsiWebService")) {
          names.add(name);
        }
      }
    }
    return names;
  }

  /** The errors of the web service, one a line, or null when it has none. */
  public static String checkWebServiceForErrors(IType type) {
    List<String> errors = checkWebservice(type);
    return errors.isEmpty() ? null : String.join("\n", errors);
  }

  /** The errors of the web service: a class that does not compile, or an operation with no WSDL form. */
  public static List<String> checkWebservice(IType type) {
    if (!type.isValid()) {
      try {
        type.getTypeInfo();
      } catch (ErrantGosuClassException e) {
        return Collections.singletonList(e.getMessage());
      }
    }
    if (!type.getTypeInfo().hasAnnotation(TypeSystem.get(WsiWebService.class))) {
      return Collections.singletonList(type.getName() + " is not annotated @" + WsiWebService.class.getSimpleName());
    }
    return new ArrayList<>(WsiUtilities.check(type));
  }
}
