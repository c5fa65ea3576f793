// Stands in for the platform's annotation of a Gosu class that is a WS-I web service: each public
// function of the class is an operation of the service.
package gw.xml.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WsiWebService {
  /** The service's target namespace; empty for the one made from the class name. */
  String value() default "";
}
