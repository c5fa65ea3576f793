/*
 * Renames each regular file ending in .gs that sits directly in a module's
 * config/templates/plugins to the same name ending in .gsm. Subdirectories are not searched. A
 * missing directory makes listFiles return null, and the step then does nothing. A failed rename
 * is logged as an error, and the remaining files are still renamed.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.FileFilter;

import net.sf.cotta.TDirectory;

/**
 * Renames the Gosu plugin template files in config/templates/plugins from .gs to .gsm.
 */
public class GosuPluginTemplateSuffixConfigUpgraderStep extends ConfigUpgraderStep
{
  private static final String GOSU_CLASS_SUFFIX = ".gs";
  private static final String GOSU_MACRO_SUFFIX = ".gsm";

  @Override
  public void executeOnModule( TDirectory module ) throws Exception
  {
    File dir = new File( module.toJavaFile(), "config" + File.separator + "templates" + File.separator + "plugins" );
    File[] gosuTemplateFiles = dir.listFiles( new FileFilter() {
      @Override
      public boolean accept( File pathname ) {
        return FileUtil.isFile( pathname ) && pathname.getName().endsWith( GOSU_CLASS_SUFFIX );
      }
    } );

    if (gosuTemplateFiles != null) {
      for( File file : gosuTemplateFiles ) {
        renameFile( file );
      }
    }
  }

  private void renameFile( File file )
  {
    String fileName = file.getName();
    assert fileName.endsWith( GOSU_CLASS_SUFFIX ) : file;

    // Strips the suffix by length. For example, Foo.gs has length 6, so substring(0, 3) gives Foo
    // and the new name is Foo.gsm.
    String fileNameWithoutSuffix = fileName.substring( 0, fileName.length() - GOSU_CLASS_SUFFIX.length() );
    File newFile = new File( file.getParentFile(), fileNameWithoutSuffix + GOSU_MACRO_SUFFIX );
    boolean result = file.renameTo( newFile );

    if( !result )
    {
      UpgraderLogger.error("Could not rename " + file + " to " + newFile);
    }
  }

  @Override
  public String getDescription()
  {
    return "Fixes the Gosu plugin template suffixes by changing them from "+ GOSU_CLASS_SUFFIX +" to "+ GOSU_MACRO_SUFFIX;
  }
}
