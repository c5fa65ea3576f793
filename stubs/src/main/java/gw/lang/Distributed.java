// Stands in for the platform's annotation of a startable plugin or message reply that runs on every
// server of a cluster. Only those may carry it (com.elnovio.tools.xml.AnnotationsVerifier checks that).
package gw.lang;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Distributed {
}
