/*
 * Command-line driver that compares two release directory trees and writes change reports. main
 * builds a DiffReportSource for each tree. For each of four jar groups (plugin interfaces,
 * external entities, SOAP API, SOAP plugins) it diffs the from group against the to group and
 * writes a titled report into the output directory. One instance holds only the latest DiffJar in
 * _diffJar, so each diff must be followed by its generateReport before the next diff replaces it.
 * diffTwoBuckets does the same diffing for two bucket paths scanned through a ClassFilter.
 */
package com.elnovio.tools.util.unifieddifftool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The main entry point for generating a diff in any of several plugin APIs
 */
public class UnifiedDiffTool
{
  /**
   * Result of the most recent diff; generateReport reads it, so one of the diff methods must set
   * it first.
   */
  private DiffJar _diffJar;

  private UnifiedDiffTool() {}

  public static void main(String[] args) throws Exception
  {
    // Exactly three arguments are needed; any other count only prints the usage text and ends.
    if (args.length != 3)
    {
      System.out.println("usage: UnifiedDiffTool [from-dir] [to-dir] [outputDir]");
      System.out.println("Both the from-dir and to-dir should point to a dirctory tree within which can be found five jars.\n" +
                         "The directories are assumed to be expressed as system-dependent absolute pathnames with no spaces.\n" +
                         "For a 3.1.x release, these jars are gw-util, gw-toolkit-plugin, gw-toolkit-xx-plugin, gw-gosu-xx-bridge and gw-toolkit-xx-webservice\n" +
                         "For a 4.0 release, these jars are gw-util, gw-plugin, gw-plugin-xx, gw-entity.xx and gw-soap-xx\n" +
                         "If the needed jars are not found, an error is thrown." +
                         "The job will also fail if it cannot find the version.properties file in the directory tree.");
    }
    else
    {
      String fromDir = args[0];
      String toDir = args[1];
      String outputDir = args[2];

      DiffReportSource fromSource = new DiffReportSource(fromDir);
      DiffReportSource toSource = new DiffReportSource(toDir);

      // Stops before any diffing if either tree failed to set up.
      if (fromSource.isErrorDuringSetup() || toSource.isErrorDuringSetup())
      {
        System.out.println("Errors during setup - exiting");
        return;
      }

      System.out.println("Comparing "+fromSource.toString() + "  to " + toSource.toString());

      // The same map object is passed to all four reports and then to writeDocMapping.
      Map docMappings = readDocMappingFile("docmapping.txt");
      UnifiedDiffTool pluginInterfaceDiff = new UnifiedDiffTool();
      pluginInterfaceDiff.diffTwoScannedBuckets(fromSource.getPluginInterfaceJars(), toSource.getPluginInterfaceJars());
      pluginInterfaceDiff.generateReport(outputDir, docMappings, "Plugin Interface Changes from " + fromSource.toString() + " to " + toSource.toString());
      pluginInterfaceDiff.diffTwoScannedBuckets(fromSource.getExternalEntityJars(), toSource.getExternalEntityJars());
      pluginInterfaceDiff.generateReport(outputDir, docMappings, "External Entity Changes from " + fromSource.toString() + " to " + toSource.toString());
      pluginInterfaceDiff.diffTwoScannedBuckets(fromSource.getSoapAPIJars(), toSource.getSoapAPIJars());
      pluginInterfaceDiff.generateReport(outputDir, docMappings, "SOAP API Changes from " + fromSource.toString() + " to " + toSource.toString());
      pluginInterfaceDiff.diffTwoScannedBuckets(fromSource.getSoapPluginJars(), toSource.getSoapPluginJars());
      pluginInterfaceDiff.generateReport(outputDir, docMappings, "SOAP Plugin Changes from " + fromSource.toString() + " to " + toSource.toString());
      writeDocMapping(docMappings, "docmapping.txt");

      System.out.println("Changes reports generated in: " + outputDir);
    }
  }

  /**
   * Scans two buckets against each other
   */
  public static UnifiedDiffTool diffTwoBuckets(String bucket1, String bucket2,ClassFilter filter) throws IOException
  {
    // Static factory: the returned tool already holds its DiffJar, ready for a report.
    UnifiedDiffTool tool = new UnifiedDiffTool();
    tool.runDiffTwoBuckets(bucket1, bucket2, filter);
    return tool;
  }

  private void runDiffTwoBuckets(String bucket1, String bucket2,ClassFilter filter) throws IOException
  {
    // Both buckets are scanned with the same filter, so only classes the filter accepts enter
    // either side.
    ScannedBucketOfJars jar1 = new ScannedBucketOfJars(bucket1,filter);
    ScannedBucketOfJars jar2 = new ScannedBucketOfJars(bucket2,filter);
    _diffJar = (DiffJar)jar1.diffAgainst(jar2);
  }

  private void diffTwoScannedBuckets(ScannedBucketOfJars bucket1, ScannedBucketOfJars bucket2)
  {
    _diffJar = (DiffJar)bucket1.diffAgainst(bucket2);
  }

  private static Map readDocMappingFile(String docMappingFile)
  {
    Map docMappings = new HashMap();

    return docMappings;
  }

  private static void writeDocMapping(Map docMappings, String docMappingFile)
  {

  }

  /**
   * Generates the diff report and dumps it into the given output folder.
   */
  private void generateReport(String outputDir, Map docMappings, String title) throws IOException
  {
    // mkdirs also creates any missing parent directories.
    new File(outputDir).mkdirs();
    // Appends the platform separator so DiffJar receives a path ending in one, e.g. "out" becomes
    // "out/" on Unix-like systems.
    if (!outputDir.endsWith(File.separator))
    {
      outputDir = outputDir + File.separator;
    }
    _diffJar.generateReport(outputDir, docMappings, title);
  }

}
