/*
 * Sets up one side of a comparison from an installation directory. The constructor reads the
 * product name and release from version.properties, then build, app name and release from
 * gw-version.properties inside a version jar. It then locates five jars by primary or fallback
 * names and groups them into four ScannedBucketOfJars with different class filters. All work
 * happens in the constructor. Missing files or required properties print a message and set
 * _errorDuringSetup, leaving later fields null, while IO failures throw RuntimeException. Callers
 * must check isErrorDuringSetup before using the buckets, which stay null on error.
 */
package com.elnovio.tools.util.unifieddifftool;

import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;

/**
 * Reads the version information of an installation directory and collects its jars
 * into the buckets that are diffed.
 */
public class DiffReportSource
{
    private String _directory;

    private ScannedBucketOfJars _pluginInterfaceJars = null;

    private ScannedBucketOfJars _externalEntityJars = null;

    private ScannedBucketOfJars _soapAPIJars = null;

    private ScannedBucketOfJars _soapPluginJars = null;

    public String _version = null;

    public String _product = null;

    public String _build = null;

    public String _appName = null;

    public String _appRelease = null;

    private File _gwUtilJar = null;

    private File _gwPluginJar = null;

    private File _gwPluginXXJar = null;

    private File _gwEntityXXJar = null;

    private File _gwSoapXXJar = null;

    /**
     * Set by any missing file or required property the constructor or findJars checks for; IO
     * failures throw instead of setting it.
     */
    private boolean _errorDuringSetup = false;

    /**
     * The first three checks return at once on failure, so _build, _appName, _appRelease and every
     * bucket stay null. A missing app.build, app.name or app.release inside the jar only prints a
     * message.
     */
    public DiffReportSource( String directory )
    {
        _directory = directory;

        // Get the version from version.properties in the specified dir
        File versionPropertiesFile = FileUtil.findFile( directory, "version.properties" );
        if( versionPropertiesFile == null )
        {
            System.out.println( "version.properties not found in directory" + directory );
            _errorDuringSetup = true;
            return;
        }
        Properties versionProperties = new Properties();
        try( FileInputStream versionIn = new FileInputStream( versionPropertiesFile ) )
        {
            versionProperties.load( versionIn );
        }
        catch( IOException e )
        {
            throw new RuntimeException( "IO error while loading properties from version.properties", e );
        }
        _product = versionProperties.getProperty( "app.name" );
        if( _product == null )
        {
            System.out.println( "version.properties file (" + versionPropertiesFile.getAbsolutePath() + ") did not contain app.name property" );
            _errorDuringSetup = true;
            return;
        }
        _version = versionProperties.getProperty( "registry.release" );
        if( _version == null )
        {
            System.out.println( "version.properties file (" + versionPropertiesFile.getAbsolutePath() + ") did not contain registry.release property");
            _errorDuringSetup = true;
            return;
        }

        // Now open gw-xx-version.jar, and extract out the build number from gw-version.properties within the jar
        File gwVersionJarFile = FileUtil.findFile( directory, "gw-" + _product + "-version.jar" );
        if( gwVersionJarFile == null ) {
            gwVersionJarFile = FileUtil.findFile( directory, "gw-version.jar" );
            if( gwVersionJarFile == null ) {
                System.out.println( "Neither gw-version.jar nor gw-" + _product + "-version.jar found in directory " + directory );
                // Like the earlier checks, this return sets _errorDuringSetup. _build,
                // _appName, _appRelease and all jar buckets stay null.
                _errorDuringSetup = true;
                return;
            }
        }
        JarFile gwVersionJar;
        try
        {
            gwVersionJar = new JarFile( gwVersionJarFile );
        }
        catch( IOException e )
        {
            // Failures here and while reading the entry throw RuntimeException rather than setting
            // the error flag, so the caller gets an exception instead of a true
            // isErrorDuringSetup.
            throw new RuntimeException( "IO error while processing " + gwVersionJarFile.getAbsolutePath() );
        }

        // Save gw-version.properties as a temp file
        try
        {
            // The gw-version.properties entry is copied byte by byte into a temp file, deleted
            // when the JVM exits, and the properties are then loaded from that file.
            InputStream inputStream = gwVersionJar.getInputStream( gwVersionJar.getEntry( "gw-version.properties" ) );
            File tempGwVersionProperties = File.createTempFile( "diff", "properties" );
            tempGwVersionProperties.deleteOnExit();
            try( FileOutputStream fileOutputStream = new FileOutputStream( tempGwVersionProperties ) )
            {
                int b;
                while ((b = inputStream.read()) != -1) {
                    fileOutputStream.write(b);
                }
            }
            Properties gwVersionProperties = new Properties();
            try( FileInputStream gwVersionIn = new FileInputStream( tempGwVersionProperties ) )
            {
                gwVersionProperties.load( gwVersionIn );
            }
            // These three may stay null without setting the error flag; toString then prints null
            // in their place.
            _build = gwVersionProperties.getProperty( "app.build" );
            if( _build == null ) {
                System.out.println( "Can't find build number in " + gwVersionJarFile.getAbsolutePath() );
            }
            _appName = gwVersionProperties.getProperty( "app.name" );
            if( _appName == null ) {
                System.out.println( "Can't find app name in " + gwVersionJarFile.getAbsolutePath() );
            }
            _appRelease = gwVersionProperties.getProperty( "app.release" );
            if( _appRelease == null ) {
                System.out.println( "Can't find app release in " + gwVersionJarFile.getAbsolutePath() );
            }
        }
        catch( IOException e )
        {
            throw new RuntimeException( "IO error unloading " + gwVersionJarFile.getAbsolutePath() );
        }
        finally
        {
            // Closing the jar also closes the entry input stream obtained from it.
            try
            {
                gwVersionJar.close();
            }
            catch( IOException e )
            {
                // ignored
            }
        }

        // findJars runs every lookup even after one fails, so a single run reports all missing
        // jars; the flag is checked only after all of them.
        findJars();

        if( _errorDuringSetup ) {
            return;
        }

        // One list object is passed to each bucket and cleared between them. The plugin interface
        // bucket gets the util, plugin and product plugin jars.
        List jars = new ArrayList();
        jars.add( _gwUtilJar );
        jars.add( _gwPluginJar );
        jars.add( _gwPluginXXJar );
        setPluginInterfaceJars( new ScannedBucketOfJars( jars, new DefaultClassFilter() ) );

        jars.clear();
        jars.add( _gwEntityXXJar );
        setExternalEntityJars( new ScannedBucketOfJars( jars, new DefaultClassFilter() ) );

        jars.clear();
        jars.add( _gwSoapXXJar );
        // The SOAP API and SOAP plugin buckets both receive the list still holding only the SOAP
        // jar; they differ only in the class filter, each built with the product name.
        setSoapAPIJars( new ScannedBucketOfJars( jars, new SoapApiClassFilter( _product ) ) );

        setSoapPluginJars( new ScannedBucketOfJars( jars, new SoapPluginClassFilter( _product ) ) );
    }

    /**
     * Needs _product already set, since it builds product-specific names; e.g. for product xy it
     * tries gw-plugin-xy.jar, then gw-toolkit-xy-plugin.jar. A miss prints a message, sets the
     * error flag, leaves that field null and carries on to the next jar.
     */
    private void findJars()
    {
        // gw-util.jar has no alternative name.
        _gwUtilJar = FileUtil.findFile( _directory, "gw-util.jar" );
        if( _gwUtilJar == null ) {
            System.out.println( "Could not find gw-util.jar in " + _directory );
            _errorDuringSetup = true;
        }

        _gwPluginJar = FileUtil.findFile( _directory, "gw-plugin.jar" );
        if( _gwPluginJar == null ) {
            _gwPluginJar = FileUtil.findFile( _directory, "gw-toolkit-plugin.jar" );
            if( _gwPluginJar == null ) {
                System.out.println( "Could not find gw-plugin.jar or gw-toolkit-plugin.jar in " + _directory );
                _errorDuringSetup = true;
            }

        }

        _gwPluginXXJar = FileUtil.findFile( _directory, "gw-plugin-" + _product + ".jar" );
        if( _gwPluginXXJar == null ) {
            _gwPluginXXJar = FileUtil.findFile( _directory, "gw-toolkit-" + _product + "-plugin.jar" );
            if( _gwPluginXXJar == null ) {
                System.out.println( "Could not find gw-plugin-" + _product + ".jar or gw-toolkit-" + _product + "-plugin.jar in " + _directory );
                _errorDuringSetup = true;
            }
        }

        _gwEntityXXJar = FileUtil.findFile( _directory, "gw-entity-" + _product + ".jar" );
        if( _gwEntityXXJar == null ) {
            _gwEntityXXJar = FileUtil.findFile( _directory, "gw-gosu-" + _product + "-bridge.jar" );
            if( _gwEntityXXJar == null ) {
                System.out.println( "Could not find gw-entity-" + _product + ".jar or gw-gosu-" + _product + "-bridge.jar in " + _directory );
                _errorDuringSetup = true;
            }
        }

        _gwSoapXXJar = FileUtil.findFile( _directory, "gw-soap-" + _product + ".jar" );
        if( _gwSoapXXJar == null ) {
            _gwSoapXXJar = FileUtil.findFile( _directory, "gw-toolkit-" + _product + "-webservice.jar" );
            if( _gwSoapXXJar == null ) {
                System.out.println( "Could not find gw-soap-" + _product + ".jar or gw-toolkit-" + _product + "-webservice.jar in " + _directory + "\nGenerate if needed." );
                _errorDuringSetup = true;
            }
        }

    }

    public boolean isErrorDuringSetup(){
        return _errorDuringSetup;
    }


    // The "bucket of jars" accessors below are the targets that are diffed.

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

    public void setPluginInterfaceJars( ScannedBucketOfJars pluginInterfaceJars )
    {
        _pluginInterfaceJars = pluginInterfaceJars;
    }

    public ScannedBucketOfJars getExternalEntityJars()
    {
        return _externalEntityJars;
    }

    public void setExternalEntityJars( ScannedBucketOfJars externalEntityJars )
    {
        _externalEntityJars = externalEntityJars;
    }

    public ScannedBucketOfJars getSoapAPIJars()
    {
        return _soapAPIJars;
    }

    public void setSoapAPIJars( ScannedBucketOfJars soapAPIJars )
    {
        _soapAPIJars = soapAPIJars;
    }

    public ScannedBucketOfJars getSoapPluginJars()
    {
        return _soapPluginJars;
    }

    public void setSoapPluginJars( ScannedBucketOfJars soapPluginJars )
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

    @Override
    public String toString() {
        // Formats as name release.build, e.g. xy 1.2.345 for app name xy, release 1.2 and build
        // 345; null parts print as null.
        return _appName + " " + _appRelease + "." + _build;
    }
}
