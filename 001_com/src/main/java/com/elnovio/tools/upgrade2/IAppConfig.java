/*
 * Contract for an application's layout: its root, its module directories and a platform codename,
 * plus shared constants for picking out the configuration module.
 */
package com.elnovio.tools.upgrade2;

import com.google.common.base.Predicate;

import java.util.List;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;

public interface IAppConfig {
  String CONFIGURATION_MODULE_NAME = "configuration";
  /**
   * Matches on a name suffix, so any directory whose name ends in "configuration" counts.
   */
  Predicate<TDirectory> IS_CONFIGURATION = new Predicate<TDirectory>() {
    public boolean apply( @Nullable TDirectory dir ) {
      return dir.name().endsWith( CONFIGURATION_MODULE_NAME );
    }
  };

  List<TDirectory> getModules();
  TDirectory getRoot();
  String getPlatformCodename();
}
