package com.elnovio.tools.upgrade2.bedrock;

import com.google.common.collect.Maps;
import com.elnovio.commons.io.StreamBlock;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

/**
 * Moves the typelist localizations into temp files, in order to facilitate typelist merging.
 * This file should be imported into Studio after the upgrade, in order to ensure that localizations
 * from prior versions are preserved.
 */
public class MoveTypelistLocalizationsIntoTempFileConfigUpgraderStep extends ConfigUpgraderStep
{
  static final String TRANSLATION_FILES_DIRECTORY = "translation_files";
  static final String TRANSLATION_FILE_NAME = "translation.properties";
  private static final String CODE_ATTRIBUTE_NAME = "code";
  private static final String DESC_ATTRIBUTE_NAME = "desc";
  private static final String DISPLAY_PROPERTIES_FILE_NAME = "display.properties";
  private static final String EXPLANATION = "This file should be imported into Studio after the upgrade, in order" +
    " to ensure that localizations from prior versions are preserved.";
  private static final String LOCALE_ATTRIBUTE_NAME = "locale";
  private static final String NAME_ATTRIBUTE_NAME = "name";
  /**
   * Selects typelist files by extension only, "tti" or "ttx".
   */
  private static final TFileFilter TYPELIST_FILE_FILTER = new TFileFilter() {
    public boolean accept( TFile file ) {
      return "tti".equals( file.extname() ) || "ttx".equals( file.extname() );
    }
  };

  @Override
  public void executeOnModule( final TDirectory module ) throws Exception {
    // Only configuration modules are processed. Other modules are left untouched.
    if( IAppConfig.IS_CONFIGURATION.apply( module ) ) {
      // gather localizations in memory and write the file at the end
      // structure is: Map(locale , Properties)
      final HashMap<String, Properties> propertiesByLocale = Maps.newHashMap();

      // load up the existing display properties into the propertiesByLocale map
      addDisplayProperties( module, propertiesByLocale );

      // move the typelist localizations from the typelist XML files and add them to propertiesByLocale
      moveTypelistLocalizations( module, propertiesByLocale );

      // write out the temp translation files, one per locale, into the shared "translation_files" folder
      writeTranslationFiles( module, propertiesByLocale );
    }
  }

  /**
   * Runs before the typelist pass, so values taken from typelist XML overwrite display.properties
   * values with the same key. Each locale subdirectory's name is used as its locale key.
   */
  private void addDisplayProperties( final TDirectory module, final Map<String, Properties> propertiesByLocale ) throws IOException
  {
    final TDirectory localesDir = getLocalesDir( module );
    if( localesDir.exists() ) {
      final TDirectory[] subDirs = localesDir.listDirs(); // the sub-directories here are named by locale
      for( TDirectory localeDir : subDirs ) {
        final TFile displayPropertiesFile = localeDir.file( DISPLAY_PROPERTIES_FILE_NAME );
        if( displayPropertiesFile.exists() ) { // optional
          FileUtil.readChars( displayPropertiesFile.toJavaFile(), new StreamBlock<BufferedReader>() {
            public void run( BufferedReader stream ) throws IOException
            {
              // load up this file's properties
              getPropertiesForLocale( propertiesByLocale, localeDir.name() ).load( stream );
            }
          } );
        }
      }
    }
  }

  @SuppressWarnings( "unchecked" )
  private void moveTypelistLocalizations( final TDirectory module, final Map<String, Properties> propertiesByLocale ) throws IOException
  {
    final TDirectory extensionsDir = getExtensionsDir( module );

    if( extensionsDir.exists() ) {
      final TFile[] typelistFiles = extensionsDir.listFiles( TYPELIST_FILE_FILTER );

      for( TFile typelistFile : typelistFiles ) {
        File file = typelistFile.toJavaFile();
        PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>( (XMLNodeFactory)new SimpleXMLNodeFactory() );
        PLXMLNode node = parser.parseFile( file );

        moveLocalizations( node, propertiesByLocale );

        // Every typelist file is rewritten, even when nothing was removed. The removed
        // localizations then exist only in memory until writeTranslationFiles runs.
        node.writeTo( file );
      }
    }
  }

  private void moveLocalizations( final PLXMLNode typelistNode, final Map<String, Properties> propertiesByLocale ) {
    // Keys are built from the typelist name and the typecode code. Example: typelist "Foo" and
    // code "bar" give "TypeKey.Foo.bar" and "TypeKeyDescription.Foo.bar".
    final String typelistName = typelistNode.getAttributeValue( NAME_ATTRIBUTE_NAME );

    for( PLXMLNode typecodeNode : typelistNode.getChildList( TypecodeNode.ELEMENT_NAME ) ) {

      final String typecodeFQN = typelistName + "." + typecodeNode.getAttributeValue( CODE_ATTRIBUTE_NAME );

      // An explicit iterator is used so that localization children can be removed with
      // iter.remove() during the walk.
      final Iterator<PLXMLNode> iter = typecodeNode.getChildren().iterator();
      while( iter.hasNext() ) {

        final PLXMLNode childNode = iter.next();
        // Only children whose qualified name equals the localization element name are moved. All
        // other children stay in the typecode.
        if( TypecodelocalizationNode.ELEMENT_NAME.equals( childNode.getQName() ) ) {

          final String locale = childNode.getAttributeValue( LOCALE_ATTRIBUTE_NAME );
          final String name = childNode.getAttributeValue( NAME_ATTRIBUTE_NAME );
          final String desc = childNode.getAttributeValue( DESC_ATTRIBUTE_NAME );

          // add/overwrite the properties which have been discovered, keeping existing properties not touched in the display properties file
          final Properties p = getPropertiesForLocale( propertiesByLocale, locale );

          // A missing name or desc attribute leaves any value loaded from display.properties in
          // place. The element is removed either way.
          if( name != null ) {
            p.setProperty( "TypeKey." + typecodeFQN, name );
          }
          if( desc != null ) {
            p.setProperty( "TypeKeyDescription." + typecodeFQN, desc );
          }

          // remove from the typelist
          iter.remove();
        }
      }

    }
  }

  private void writeTranslationFiles( final TDirectory module, final Map<String, Properties> propertiesByLocale ) throws IOException
  {
    for( Map.Entry<String, Properties> entry : propertiesByLocale.entrySet() ) {
      final String locale = entry.getKey();
      final Properties p = entry.getValue();
      final TreeMap<String, String> sortedProperties = sort( p );

      // the translation files directory is shared by all modules
      final File translationFile = module.parent()
              .dir( TRANSLATION_FILES_DIRECTORY )
              .dir( locale )
              .ensureExists()
              .file( TRANSLATION_FILE_NAME )
              .toJavaFile();
      // The target path depends only on the locale, not on the module. Every configuration module
      // therefore writes to the same file for a given locale, so entries already there are kept.
      if( translationFile.exists() ) {
        final Properties existing = new Properties();
        FileUtil.readChars( translationFile, new StreamBlock<BufferedReader>() {
          public void run( BufferedReader stream ) throws IOException
          {
            existing.load( stream );
          }
        } );
        for( String key : existing.stringPropertyNames() ) {
          if( !sortedProperties.containsKey( key ) ) {
            sortedProperties.put( key, existing.getProperty( key ) );
          }
        }
      }
      FileUtil.writeChars( translationFile, new StreamBlock<BufferedWriter>() {
        public void run( BufferedWriter stream ) throws IOException
        {
          // add a header comment
          stream.append( "# Temporary translation file for locale \"" ).append( locale ).append( "\" generated by the config upgrader. " ).append( EXPLANATION );
          stream.newLine();

          // write out the properties
          for( Map.Entry<String, String> entry : sortedProperties.entrySet() ) {
            // Properties are written in sorted key order, so output for the same input is stable
            // from run to run.
            PropertiesFormatter.DISPLAY_KEYS.writeProperty( stream, entry.getKey(), entry.getValue() );
          }
        }
      } );

      UpgraderLogger.info( "Wrote temporary translation file for locale \"" + locale + "\" to " + translationFile + ". " + EXPLANATION );
    }
  }

  /**
   * Properties has no ordering, so the entries are copied into a TreeMap to sort them by key.
   * Example: "TypeKey.A.x" sorts before "TypeKeyDescription.A.x" because '.' is lower than 'D'.
   */
  private TreeMap<String, String> sort( Properties p ) {
    TreeMap<String, String> sortedProperties = Maps.newTreeMap();
    sortedProperties.putAll( (Map)p ); // improve the write to sort by key
    return sortedProperties;
  }

  private TDirectory getExtensionsDir( TDirectory module )
  {
    return getConfigDir( module ).dir( "extensions" );
  }

  private TDirectory getLocalesDir( TDirectory module )
  {
    return getConfigDir( module ).dir( "locale" );
  }

  private TDirectory getConfigDir( TDirectory module )
  {
    return module.dir( "config" );
  }

  // get or create the properties for a locale
  private Properties getPropertiesForLocale( Map<String, Properties> propertiesByLocale, String locale )
  {
    // Creates the Properties for a locale on first use and stores it in the map. Later additions
    // for the same locale accumulate in that one instance.
    Properties properties = propertiesByLocale.get( locale );
    if( properties == null ) {
      properties = new Properties();
      propertiesByLocale.put( locale, properties );
    }
    return properties;
  }

  @Override
  public String getDescription()
  {
    return "Moves the typelist localizations into temp files, in order to facilitate typelist merging. "
            + EXPLANATION;
  }
}
