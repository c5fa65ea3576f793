// Stands in for the platform's annotation of the lowest server availability at which a web service
// (or one of its operations) answers, its Availability property. Only web services may carry it
// (com.elnovio.tools.xml.AnnotationsVerifier checks that, and warns of one that asks for STARTING).
package gw.xml.ws.annotation;

import gw.api.server.AvailabilityLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface WsiAvailability {
  AvailabilityLevel getAvailability();
}
