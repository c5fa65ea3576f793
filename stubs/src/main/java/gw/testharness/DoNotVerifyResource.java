// Stands in for the platform test harness's annotation of a resource (a type) that the verifiers and
// generators skip; they look it up through the type system.
package gw.testharness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DoNotVerifyResource {
}
