// Stands in for the platform's annotation of the server availability at which a startable plugin
// runs. Only startable plugins may carry it, and STARTING needs gw.lang.Distributed beside it
// (com.elnovio.tools.xml.AnnotationsVerifier checks both).
package gw.api.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Availability {
  AvailabilityLevel value();
}
