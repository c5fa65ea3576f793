/*
 * Converts legacy column attributes into columnParam child elements in entity metadata files, and
 * turns type="encrypted" columns into varchar columns with an encryption param.
 * upgradeColumnAndExtensionAttributes scans the metadata and extensions directories of a module
 * config dir. executeOnDirectory picks files by suffix and runs ColumnUpgradeBlock on each one,
 * which parses the file, calls upgradeXML, and rewrites the file only if something changed.
 * upgradeXML recurses into dependentfields and aspect children.
 */
package com.elnovio.tools.metadata;

import com.elnovio.commons.file.TFileBlock;
import com.elnovio.commons.util.CottaUtil;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;

import java.util.List;

import javax.xml.namespace.QName;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public class MetadataColumnParamConfigUpgrade {


  /**
   * The order of this array sets the order in which columnParam children are appended.
   */
  private static final String[] COLUMN_ATTRIBTUE_NAMES = new String[] {
    "size",
    "scale",
    "precision",
    "encryption",
    "trimwhitespace" };
  public static final String[] METADATA_ENTITY_EXT = {".eti",".eix",".etx"};
  public static final String METADATA_DIR = "metadata";
  public static final String EXTENSIONS_DIR = "extensions";

  public void upgradeColumnAndExtensionAttributes(TDirectory tModuleConfigDir) throws TIoException {
    // The log label uses the name of the config dir's parent, the module directory.
    UpgraderLogger.debug("::::::::::Upgrade Column Attributes [" + tModuleConfigDir.parent().name() + "]::::::::::");
    executeOnDirectory(tModuleConfigDir.dir( METADATA_DIR ), METADATA_ENTITY_EXT, new ColumnUpgradeBlock());
    UpgraderLogger.debug("::::::::::Upgrade Extension Column Attributes [" + tModuleConfigDir.parent().name() + "]::::::::::");
    executeOnDirectory(tModuleConfigDir.dir( EXTENSIONS_DIR ), METADATA_ENTITY_EXT, new ColumnUpgradeBlock());
  }

  private static class ColumnUpgradeBlock extends TFileBlock {
    @Override
    public void run(TFile file) {
      upgradeFile(file);
    }
  }

  public static void executeOnDirectory(TDirectory schdrDir, final String[] fileExtensions, TFileBlock fileBlock) throws TIoException {
    // A missing directory is skipped silently.
    if( !schdrDir.exists() )
    {
      return;
    }

    TFileFilter filenameFilter = new TFileFilter()
    {
      @Override
      public boolean accept(TFile file)
      {
        for ( String fileExtension : fileExtensions )
        {
          // The suffix check is case-sensitive.
          if ( file.name().endsWith( fileExtension ))
          {
            return true;
          }
        }

        return false;
      }
    };

    for( TFile file : schdrDir.listFiles( filenameFilter ) )
    {
      fileBlock.run(file);
    }
  }


  static void upgradeFile( TFile file )
  {
    XMLNode rootNode = (XMLNode) CottaUtil.parseXMLNode( (XMLNodeFactory) new SimpleXMLNodeFactory(), file, true, null );

    UpgraderLogger.debug("Inspecting " +file);
    // Files that report no change are left untouched, so running the upgrade again does not
    // rewrite them.
    if ( upgradeXML( rootNode ) )
    {
      UpgraderLogger.debug("Upgraded " + file);
      CottaUtil.writeXMLNode(rootNode, file, IXMLNodeFormat.DEFAULT);
    }
  }

  public static boolean upgradeXML( XMLNode metadata ) {
    boolean changed = false;

    for ( String nodeName : new String[] {"column", "column-override"} )
    {
      List<XMLNode> columns = metadata.getChildList( new QName( "", nodeName ) );
      for( XMLNode column : columns )
      {
        String type = column.getAttributeValue( "type" );
        for( String attr : COLUMN_ATTRIBTUE_NAMES )
        {
          String value = column.getAttributeValue( attr );
          // The attribute is removed unconditionally; a null value means it was absent, and no
          // param is added.
          column.removeAttributeValue( attr );

          if( value != null )
          {
            changed = true;
            XMLNode param = new XMLNode( "columnParam" );
            // Only a column (not a column-override) whose type is not varchar gets its size
            // renamed. For example, type="integer" size="10" yields logicalSize=10, while a
            // varchar column keeps size. The reassignment only affects this iteration.
            if( "size".equals( attr ) && "column".equals( nodeName ) && !"varchar".equals( type ) )
            {
              attr = "logicalSize";
            }
            param.setAttributeValue( "name", attr );
            param.setAttributeValue( "value", value );
            column.addChild( param );
          }
        }
        // By this point any encryption attribute has already become a param. For example,
        // encryption="false" on an encrypted column becomes a param that is then forced to true,
        // and if there is no such attribute a new param is added.
        if( "encrypted".equals( type ) )
        {
          column.setAttributeValue( "type", "varchar" );
          boolean found = false;
          for( XMLNode param : column.getChildList( new QName( "", "columnParam" ) ) )
          {
            if( param.getAttributeValue( "name" ).equals( "encryption" ) )
            {
              found = true;
              param.setAttributeValue( "value", "true" );
            }
          }
          if( !found )
          {
            XMLNode param = new XMLNode( "columnParam" );
            param.setAttributeValue( "name", "encryption" );
            param.setAttributeValue( "value", "true" );
            column.addChild( param );
          }
          changed = true;
        }
      }
      // Because this loop sits inside the nodeName loop, nested elements are visited on both
      // passes. The second visit finds their attributes already removed and their type already
      // varchar, so it reports no change.
      for( String columnParentNodeName : new String[] {"dependentfields", "aspect"} )
      {
        List<XMLNode> depFields = metadata.getChildList( new QName( "", columnParentNodeName ) );
        for( XMLNode depField : depFields )
        {
          // The recursive call comes before the || so that it always runs; written the other way
          // round, short-circuiting would skip nested upgrades once changed is true.
          changed = upgradeXML( depField ) || changed;
        }

      }
    }
    return changed;
  }
}
