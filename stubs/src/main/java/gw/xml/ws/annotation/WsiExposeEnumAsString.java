// Stands in for the platform's annotation of a web service that shows an enumeration's values as
// plain strings. Only web services may carry it (com.elnovio.tools.xml.AnnotationsVerifier checks
// that).
package gw.xml.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface WsiExposeEnumAsString {
}
