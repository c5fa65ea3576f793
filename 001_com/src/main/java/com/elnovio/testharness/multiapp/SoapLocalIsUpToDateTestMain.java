/*
 * Command-line entry that looks up a static method named by the first argument and runs it. Each
 * test method sets the target-module system property, then runs the SOAP local generator in
 * testing mode, on either the app module or its "-test" module.
 */
package com.elnovio.testharness.multiapp;

import java.lang.reflect.Method;

public class SoapLocalIsUpToDateTestMain {
  public static void main(String... args) throws Throwable {
    // The named method must be public and static and take a single String[]. The whole argument
    // array is passed on to it unchanged.
    Method m = SoapLocalIsUpToDateTestMain.class.getMethod(args[0], new Class[]{String[].class});
    m.invoke(null, (Object) args);
  }

  public static void testModuleUpToDate(String... args) throws Throwable {
    // The app name is read from the third argument, so callers pass at least three.
    String appName = args[2];
    _testUpToDate(appName, appName, null);
  }

  public static void testTestModuleUpToDate(String... args) throws Throwable {
    String appName = args[2];
    _testUpToDate(appName, appName + "-test", null);
  }

  private static void _testUpToDate(String product, String module, java.io.File dirFile) throws Throwable {
    System.setProperty("gw.internal.resourcelocators.targetModule", module);
    String[] args = new String[] {
        "-module", module,
        "-product", product,
        "-testing",
    };

    com.elnovio.tools.soap.SoapLocalGenerator.main(args);
  }
}
