// Stand-in for the platform's locale type of its public API (the application's locales are
// com.elnovio.commons.metadata.i18n.config.GWLocale).
package gw.i18n;

public interface ILocale {
}
