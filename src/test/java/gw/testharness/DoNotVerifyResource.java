package gw.testharness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The test harness's annotation of a resource that verifiers skip. The WSDL generators look it up by
 * name; its stand-in belongs to the gw.testharness stand-ins, which do not hold it yet, so the tests
 * put this one on the class path.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DoNotVerifyResource {
}
