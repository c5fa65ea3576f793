/*
 * Describes one installed product directory for the diff report. The constructor reads the product
 * name and release from version.properties, then reads build, app name and app release from
 * gw-version.properties inside the version jar. It then locates the utility, plugin, entity and
 * SOAP jars and scans them into four ScannedBucketOfJars. A missing required file or property is
 * printed and sets _errorDuringSetup, and the constructor stops with the buckets still null, so
 * callers must check isErrorDuringSetup before using the getters. I/O failures while reading are
 * rethrown as RuntimeException.
 */
package com.elnovio.tools.util.unifieddifftool;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;

public class DiffReportSource
{
  /**
   * Root directory searched for every file this class needs.
   */
  private String _directory;
  /**
   * The four buckets stay null unless setup succeeds; each is filled once, at the end of the
   * constructor.
   */
  private ScannedBucketOfJars _pluginInterfaceJars = null;
  private ScannedBucketOfJars _externalEntityJars = null;
  private ScannedBucketOfJars _soapAPIJars = null;
  private ScannedBucketOfJars _soapPluginJars = null;
  /**
   * _product comes from app.name in version.properties and is also used to build the
   * product-specific jar names; _appName comes from app.name in gw-version.properties, so the two
   * can differ.
   */
  public String _version = null;
  public String _product = null;
  public String _build = null;
  public String _appName = null;
  public String _appRelease = null;

  /**
   * Jars set by findJars; any of them may be null after a failed lookup.
   */
  private File _gwUtilJar = null;
  private File _gwPluginJar = null;
  private File _gwPluginXXJar = null;
  private File _gwEntityXXJar = null;
  private File _gwSoapXXJar = null;

  /**
   * Set by any missing file or property and never cleared.
   */
  private boolean _errorDuringSetup = false;

  public DiffReportSource(final String directory)
  {
    _directory = directory;

    // Without this file no product name is known, so none of the product-specific jar names below
    // could be built.
    final File versionPropertiesFile = FileUtil.findFile(directory, "version.properties");
    if (versionPropertiesFile == null)
    {
      System.out.println("version.properties not found in directory" + directory);
      _errorDuringSetup = true;
      return;
    }

    final Properties versionProperties = new Properties();
    try (FileInputStream versionIn = new FileInputStream(versionPropertiesFile))
    {
      versionProperties.load(versionIn);
    }
    catch (IOException e)
    {
      throw new RuntimeException("IO error while loading properties from version.properties", e);
    }
    // Both app.name and registry.release are required; if either is missing, setup stops with the
    // error flag set.
    _product = versionProperties.getProperty("app.name");
    if (_product == null)
    {
      System.out.println("version.properties file (" + versionPropertiesFile.getAbsolutePath() + ") did not contain app.name property");
      _errorDuringSetup = true;
      return;
    }
    _version = versionProperties.getProperty("registry.release");
    if (_version == null)
    {
      System.out.println("version.properties file (" + versionPropertiesFile.getAbsolutePath() + ") did not contain registry.release property");
      _errorDuringSetup = true;
      return;
    }

    // The product-specific version jar is tried first and the generic name second; for a product
    // named abc that is gw-abc-version.jar, then gw-version.jar.
    File gwVersionJarFile = FileUtil.findFile(directory, "gw-" + _product + "-version.jar");
    if (gwVersionJarFile == null)
    {
      gwVersionJarFile = FileUtil.findFile(directory, "gw-version.jar");
      if (gwVersionJarFile == null)
      {
        System.out.println("Neither gw-version.jar nor gw-" + _product + "-version.jar found in directory " + directory);
        _errorDuringSetup = true;
        return;
      }
    }

    JarFile gwVersionJar;
    try
    {
      gwVersionJar = new JarFile(gwVersionJarFile);
    }
    catch (IOException e)
    {
      throw new RuntimeException("IO error while processing " + gwVersionJarFile.getAbsolutePath());
    }
    try
    {
      // The properties entry is copied to a temporary file that is deleted when the JVM exits, and
      // the properties are then loaded from that file.
      final InputStream inputStream = gwVersionJar.getInputStream(gwVersionJar.getEntry("gw-version.properties"));
      File tempGwVersionProperties = File.createTempFile("diff", "properties");
      tempGwVersionProperties.deleteOnExit();
      // Try-with-resources closes both streams; the copy reads one byte at a time until read
      // returns -1.
      try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(tempGwVersionProperties))
      {
        int byteValue;
        while ((byteValue = inputStream.read()) != -1)
        {
          fileOutputStream.write(byteValue);
        }
      }
      final Properties gwVersionProperties = new Properties();
      try (FileInputStream gwVersionIn = new FileInputStream(tempGwVersionProperties))
      {
        gwVersionProperties.load(gwVersionIn);
      }
      // Unlike the two earlier properties, a missing build, name or release is only printed and
      // leaves the field null, which toString then prints as null.
      _build = gwVersionProperties.getProperty("app.build");
      if (_build == null)
      {
        System.out.println("Cannot find build number in " + gwVersionJarFile.getAbsolutePath());
      }
      _appName = gwVersionProperties.getProperty("app.name");
      if (_appName == null)
      {
        System.out.println("Cannot find app name in " + gwVersionJarFile.getAbsolutePath());
      }
      _appRelease = gwVersionProperties.getProperty("app.release");
      if (_appRelease == null)
      {
        System.out.println("Cannot find app release in " + gwVersionJarFile.getAbsolutePath());
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException("IO error unloading " + gwVersionJarFile.getAbsolutePath());
    }
    finally
    {
      // The version jar is closed whether or not reading it succeeded.
      try
      {
        gwVersionJar.close();
      }
      catch (IOException e)
      {
        // nothing more can be done if closing fails
      }
    }

    // findJars records every missing jar before this check, so one run reports all of them.
    findJars();

    if (_errorDuringSetup)
    {
      return;
    }

    // One raw list is reused for several buckets; each ScannedBucketOfJars constructor finishes
    // reading the list before it returns, so clearing the list afterwards does not change a bucket
    // already built.
    List jars = new ArrayList();
    jars.add(_gwUtilJar);
    jars.add(_gwPluginJar);
    jars.add(_gwPluginXXJar);
    setPluginInterfaceJars(new ScannedBucketOfJars(jars, new DefaultClassFilter()));

    jars.clear();
    jars.add(_gwEntityXXJar);
    setExternalEntityJars(new ScannedBucketOfJars(jars, new DefaultClassFilter()));

    jars.clear();
    jars.add(_gwSoapXXJar);
    // The single SOAP jar is scanned twice with product-specific filters, once for API classes
    // here and once for plugin classes below.
    setSoapAPIJars(new ScannedBucketOfJars(jars, new SoapApiClassFilter(_product)));

    setSoapPluginJars(new ScannedBucketOfJars(jars, new SoapPluginClassFilter(_product)));
  }

  /**
   * Looks up five jars and tries a second name for every one except gw-util.jar; each miss prints
   * a message and sets the error flag without returning, so the later lookups still run.
   */
  private void findJars()
  {
    _gwUtilJar = FileUtil.findFile(_directory, "gw-util.jar");
    if (_gwUtilJar == null)
    {
      System.out.println("Could not find gw-util.jar in " + _directory);
      _errorDuringSetup = true;
    }
    _gwPluginJar = FileUtil.findFile(_directory, "gw-plugin.jar");
    if (_gwPluginJar == null)
    {
      _gwPluginJar = FileUtil.findFile(_directory, "gw-toolkit-plugin.jar");
      if (_gwPluginJar == null)
      {
        System.out.println("Could not find gw-plugin.jar or gw-toolkit-plugin.jar in " + _directory);
        _errorDuringSetup = true;
      }
    }
    _gwPluginXXJar = FileUtil.findFile(_directory, "gw-plugin-" + _product + ".jar");
    if (_gwPluginXXJar == null)
    {
      _gwPluginXXJar = FileUtil.findFile(_directory, "gw-toolkit-" + _product + "-plugin.jar");
      if (_gwPluginXXJar == null)
      {
        System.out.println("Could not find gw-plugin-" + _product + ".jar or gw-toolkit-" + _product + "-plugin.jar in " + _directory);
        _errorDuringSetup = true;
      }
    }
    _gwEntityXXJar = FileUtil.findFile(_directory, "gw-entity-" + _product + ".jar");
    if (_gwEntityXXJar == null)
    {
      _gwEntityXXJar = FileUtil.findFile(_directory, "gw-gosu-" + _product + "-bridge.jar");
      if (_gwEntityXXJar == null)
      {
        System.out.println("Could not find gw-entity-" + _product + ".jar or gw-gosu-" + _product + "-bridge.jar in " + _directory);
        _errorDuringSetup = true;
      }
    }
    _gwSoapXXJar = FileUtil.findFile(_directory, "gw-soap-" + _product + ".jar");
    if (_gwSoapXXJar == null)
    {
      _gwSoapXXJar = FileUtil.findFile(_directory, "gw-toolkit-" + _product + "-webservice.jar");
      if (_gwSoapXXJar == null)
      {
        System.out.println("Could not find gw-soap-" + _product + ".jar or gw-toolkit-" + _product + "-webservice.jar in " + _directory + "\nGenerate if needed.");
        _errorDuringSetup = true;
      }
    }
  }

  /**
   * True when setup stopped early; the bucket getters then return null.
   */
  public boolean isErrorDuringSetup()
  {
    return _errorDuringSetup;
  }

  public String getVersion()
  {
    return _version;
  }

  public String getProduct()
  {
    return _product;
  }

  public String getBuild()
  {
    return _build;
  }

  public ScannedBucketOfJars getPluginInterfaceJars()
  {
    return _pluginInterfaceJars;
  }

  public void setPluginInterfaceJars(ScannedBucketOfJars pluginInterfaceJars)
  {
    _pluginInterfaceJars = pluginInterfaceJars;
  }

  public ScannedBucketOfJars getExternalEntityJars()
  {
    return _externalEntityJars;
  }

  public void setExternalEntityJars(ScannedBucketOfJars externalEntityJars)
  {
    _externalEntityJars = externalEntityJars;
  }

  public ScannedBucketOfJars getSoapAPIJars()
  {
    return _soapAPIJars;
  }

  public void setSoapAPIJars(ScannedBucketOfJars soapAPIJars)
  {
    _soapAPIJars = soapAPIJars;
  }

  public ScannedBucketOfJars getSoapPluginJars()
  {
    return _soapPluginJars;
  }

  public void setSoapPluginJars(ScannedBucketOfJars soapPluginJars)
  {
    _soapPluginJars = soapPluginJars;
  }

  public String getAppName()
  {
    return _appName;
  }

  public String getAppRelease()
  {
    return _appRelease;
  }

  /**
   * Formats name, release and build, e.g. an app named X at release 10.0 with build 5 gives "X
   * 10.0.5".
   */
  public String toString()
  {
    return _appName + " " + _appRelease + "." + _build;
  }
}
