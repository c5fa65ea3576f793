/*
 * Upgrader step that rewrites the XML namespace of each module's metadata files in place. Under
 * config/metadata and config/extensions, the file extension picks the namespace: .eti, .eix and
 * .etx get the datamodel namespace, and .tti, .tix and .ttx get the typelists namespace. Each
 * matching file is parsed, passed to Namespaces.fix and written back over itself. A missing
 * directory is skipped.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.xml.Namespaces;

import gw.pl.util.FileUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import net.sf.cotta.TDirectory;

/**
 * Sets the appropriate XML namespaces in the metadata files in a module.
 */
public class AddMetadataNamespaceConfigUpgraderStep extends ConfigUpgraderStep {
  /**
   * One parser is reused for every file this step handles.
   */
  private final PLXMLParser<PLXMLNode> _parser;

  public AddMetadataNamespaceConfigUpgraderStep() {
    _parser = new PLXMLParser<>( new SimpleXMLNodeFactory() );
  }

  @Override
  public void executeOnModule( TDirectory module ) throws Exception {
    File config = new File( module.toJavaFile(), "config" );
    File metadata = new File( config, "metadata" );
    File extensions = new File( config, "extensions" );
    // .eti is matched in both folders, and in extensions the .etx files join it. For example,
    // config/extensions/Foo.etx gets the datamodel namespace.
    updateFiles( metadata, "http://vendor.example/datamodel", ".eti", ".eix" );
    updateFiles( metadata, "http://vendor.example/typelists", ".tti", ".tix" );
    updateFiles( extensions, "http://vendor.example/datamodel", ".eti", ".etx" );
    updateFiles( extensions, "http://vendor.example/typelists", ".tti", ".ttx" );
  }

  /**
   * The varargs are alternative suffixes; a file needs to end with only one of them.
   */
  private void updateFiles( File dir, final String namespace, final String... fileExtensions ) throws IOException {
    File[] files = dir.listFiles( new FileFilter() {
      @Override
      public boolean accept( File pathname ) {
        // Directories are rejected even when their names end with a listed suffix.
        if( !FileUtil.isFile( pathname ) ) {
          return false;
        }

        String fileName = pathname.getName();
        for( String fileExtension : fileExtensions ) {
          if( fileName.endsWith( fileExtension ) ) {
            return true;
          }
        }

        return false;
      }
    } );

    // listFiles returns null when the directory is absent or cannot be listed, so there is nothing
    // to update.
    if( files != null ) {
      for( File file : files ) {
        updateFile( file, namespace );
      }
    }
  }

  private void updateFile( File file, String namespace ) throws IOException {
    PLXMLNode node = _parser.parseFile( file );
    Namespaces.fix( node, namespace );
    // The result overwrites the source file. If parsing throws, the file is left as it was.
    node.writeTo( file );
  }

  @Override
  public String getDescription() {
    return "Sets the XML namespace on the metadata files";
  }

}
