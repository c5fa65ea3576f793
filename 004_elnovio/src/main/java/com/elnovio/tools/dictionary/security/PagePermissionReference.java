/*
 * A permission reference located on a page, giving its name and link.
 */
package com.elnovio.tools.dictionary.security;

public interface PagePermissionReference extends PermissionReference {
  public String getPageName();

  public String getHTMLFileForPage();
}
