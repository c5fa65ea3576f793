// Stands in for the platform's provider of the current locale for code that runs outside a user's
// session, such as the tools: there is no current locale. The locale stand-in (LocaleFactoryImpl)
// keeps no current locale at all, so installing this provider leaves nothing to set.
package com.elnovio.commons.metadata.i18n;

public final class NoCurrentLocaleProvider {
  private NoCurrentLocaleProvider() {
  }

  public static void init() {
  }
}
