// Stands in for the platform's annotation that names a rule set or a rule class.
package gw.rules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuleName {
  String Name();
}
