package com.elnovio.testharness.multiapp;

import com.elnovio.tools.wsdl.WSDLGenerator;

import java.io.File;

public class GenWsdlIsUpToDateTestMain {

  /**
   * Invokes the static method named by the first argument, passing it all arguments.
   */
  public static void main(String... args) throws Throwable {
    // The whole array, including args[0], is passed on, so target methods read their own arguments
    // from index 1.
    GenWsdlIsUpToDateTestMain.class.getMethod(args[0], String[].class).invoke(null, (Object) args);
  }
  
  public static void testUpToDate(String... args) throws Throwable {
    String appName = args[1];
    // Specify what we expect the targetModule to be
    System.setProperty("gw.internal.resourcelocators.targetModule", appName + "-content");

    File tempFile = new File(args[2]);

    WSDLGenerator.main(new String[]{"-outputRoot", tempFile.getAbsolutePath(), "-productName", appName});
  }

}
