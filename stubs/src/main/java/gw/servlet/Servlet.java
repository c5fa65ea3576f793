// Stands in for the platform's annotation of a class that the server offers as a servlet. Only an
// HttpServlet may carry it (com.elnovio.tools.xml.AnnotationsVerifier checks that).
package gw.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Servlet {
}
