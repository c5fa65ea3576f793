// Stands in for the platform's annotation of a web service whose WSDL the toolkit ships: the WSDL
// generator writes the WSDL of such services even without its -all option.
package gw.xml.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WsiGenInToolkit {
}
