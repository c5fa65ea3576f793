// Stands in for the platform's annotation that describes a rule set class.
package gw.rules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuleSetDescription {
  String Description();
}
