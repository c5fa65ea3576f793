/*
 * Looks up a module directory by its simple name among an app config's modules; Guava's
 * Iterables.find returns the first match and throws NoSuchElementException when none matches.
 */
package com.elnovio.tools.upgrade2;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;

public class AppConfigUtil {
  public static TDirectory getModule(final IAppConfig config, final String moduleName) {
    return Iterables.find(config.getModules(), new Predicate<TDirectory>() {
      @Override
      public boolean apply(@Nullable TDirectory dir) {
        return dir.name().equals(moduleName);
      }
    });
  }
}
