/*
 * Contract for an app config directory tree. It gives the tree's root, its module directories and
 * its platform codename, and it can copy the tree to another directory and return the copy.
 */
package com.elnovio.tools.upgrade2;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;

/**
 * Represents an application configuration directory tree.
 */
public interface IAppConfig {
  String CONFIGURATION_MODULE_NAME = "configuration";

  Predicate<TDirectory> IS_CONFIGURATION = new Predicate<TDirectory>() {
    @Override
    public boolean apply(@Nullable TDirectory dir) {
      // This compares only the directory's own name, so "configuration" and any name ending in it
      // match.
      return dir.name().endsWith(CONFIGURATION_MODULE_NAME);
    }
  };

  List<TDirectory> getModules();

  TDirectory getRoot();

  IAppConfig copyTo(TDirectory targetDir) throws IOException;

  String getPlatformCodename();
}
