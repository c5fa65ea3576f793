// Stands in for the platform test harness's annotation of the server runlevel a class needs.
package gw.testharness;

import gw.api.system.server.Runlevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RunLevel {
  Runlevel value();
}
