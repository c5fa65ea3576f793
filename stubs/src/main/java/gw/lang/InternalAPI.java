// Stand-in for Gosu's mark of a type or member that is not part of the published API; the Java API
// type info generator leaves what it marks out.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InternalAPI {
}
