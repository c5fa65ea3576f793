/*
 * Describes the running application's layout: the root directory is the one passed in, and the
 * platform codename is a fixed string. The module directories come from the module path that
 * ResourceLocatorFinder returns, kept in that order. getModules always yields a configuration
 * module: when none is on the path, it creates an empty one in a new temporary directory and puts
 * it first.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;

public class CurrentAppConfig implements IAppConfig {
  private final TDirectory _root;

  public CurrentAppConfig( TDirectory root ) {
    _root = root;
  }

  @Override
  public List<TDirectory> getModules() {
    List<TDirectory> moduleDirs = new ArrayList<TDirectory>();
    // The result follows this module path's order, one directory per module.
    List<Module> modulePath = ResourceLocatorFinder.get().getModulePath();
    boolean configurationModuleFound = false;
    for( Module module : modulePath ) {
      // The name must equal the constant exactly here, while IAppConfig.IS_CONFIGURATION only
      // checks the end of a directory name.
      if( module.getName().equals( CONFIGURATION_MODULE_NAME ) ) {
        configurationModuleFound = true;
      }

      moduleDirs.add( TFileFactory.physicalDir( module.getDir() ) );
    }

    if( !configurationModuleFound ) {
      // No configuration module on the module path: add an empty one in a temp directory
      try {
        File tempDir = FileUtil.createTempDir( getClass().getSimpleName() );
        TDirectory configurationModuleDir = TFileFactory.physicalDir( tempDir ).dir( "configuration" );
        configurationModuleDir.ensureExists();
        // Index 0 puts the generated module ahead of the others, so a first-match lookup such as
        // Iterables.tryFind finds it. A new temporary directory is created on every call that
        // needs one.
        moduleDirs.add( 0, configurationModuleDir );
      }
      catch( IOException e ) {
        // The interface method declares no checked exceptions, so the IOException is wrapped.
        throw new RuntimeException( e );
      }
    }

    return moduleDirs;
  }

  @Override
  public TDirectory getRoot() {
    return _root;
  }

  @Override
  public String getPlatformCodename() {
    return "Emerald";
  }
}
