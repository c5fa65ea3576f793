// Stands in for the platform's annotation of a web service operation (or all of a service's) that
// keeps database connections few. Only web services may carry it
// (com.elnovio.tools.xml.AnnotationsVerifier checks that).
package gw.xml.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface WsiReduceDBConnections {
}
