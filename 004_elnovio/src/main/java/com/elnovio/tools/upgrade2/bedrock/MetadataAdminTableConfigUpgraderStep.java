/*
 * Removes every implementsEntity element whose name attribute is AdminTable from .eti and .eix
 * files in config/metadata and from .eti and .etx files in config/extensions. executeOnModule
 * picks each directory with its suffixes. updateFiles lists the matching regular files directly
 * inside that directory. updateFile parses each one, removes the matches and writes it back.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.util.FileUtil;

import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import net.sf.cotta.TDirectory;

public class MetadataAdminTableConfigUpgraderStep extends ConfigUpgraderStep
{
  /**
   * One parser, built in the constructor, is reused for every file this step instance processes.
   */
  private final PLXMLParser<PLXMLNode> _parser;

  private XMLNodePredicate<PLXMLNode> predicate =
    new XMLNodePredicate<PLXMLNode>()
    {
      public boolean accept(PLXMLNode node)
      {
        if (node.getElementName().equals("implementsEntity") &&
            node.getAttributeValue("name").equals("AdminTable"))
        {
          return true;
        }
        return false;
      }
    };

  public MetadataAdminTableConfigUpgraderStep()
  {
    this._parser = new PLXMLParser<PLXMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  }

  @Override
  public void executeOnModule(TDirectory module) throws Exception
  {
    File config = new File(module.toJavaFile(), "config");
    File metadata = new File(config, "metadata");
    File extensions = new File(config, "extensions");
    updateFiles(metadata, ".eti", ".eix");
    updateFiles(extensions, ".eti", ".etx");
  }

  private void updateFiles(File dir, String... fileExtensions) throws IOException
  {
    File[] files = dir.listFiles( new FileFilter() {
      @Override
      public boolean accept( File pathname ) {
        if (!FileUtil.isFile( pathname ) ) {
          return false;
        }
        String fileName = pathname.getName();
        for( String fileExtension : fileExtensions )
        {
          if( fileName.endsWith( fileExtension ) )
          {
            return true;
          }
        }
        return false;
      }
    } );

    // listFiles returns null when the directory does not exist, so a module without it is skipped.
    if (files != null) {
      for (File file : files) {
        updateFile(file);
      }
    }
  }

  private void updateFile(File file) throws IOException
  {
    boolean changed = false;
    PLXMLNode node = _parser.parseFile(file);

    for( PLXMLNode child : node.findAll( predicate ) ) {
      // Each match is detached through its own parent, so nested matches are removed wherever they
      // occur in the tree.
      changed = true;
      ((PLXMLNode)child.getParent()).removeChildElement( child );
    }

    // A file with no matches is never rewritten, so its bytes on disk stay exactly as they were.
    if( changed ) {
      node.writeTo(file);
    }
  }

   @Override
  public String getDescription()
  {
    return "Removes AdminTable delegate from customer extensions";
  }

}
