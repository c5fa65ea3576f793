// Stands in for the platform's annotation of a Gosu class whose objects web services may take and
// give: its public properties must have an XML form (XmlMarshaller.checkExportable). A web service
// may not carry it.
package gw.xml.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface WsiExportable {
}
