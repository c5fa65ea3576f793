/*
 * Decides per resource whether a walk keeps it; may name a root.
 */
package com.elnovio.tools.locale.module.util;

import gw.fs.IDirectory;
import gw.fs.IResource;

public interface IResourceFilter<T extends IResource> {
  public boolean accept(T resource);
  public IDirectory getRootIDir();
}
