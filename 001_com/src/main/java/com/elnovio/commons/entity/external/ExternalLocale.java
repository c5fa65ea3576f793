/*
 * Wraps a GWLocale for templates, exposing its code, its name as the description and its
 * upper-cased code as a constant name, and orders locales by code.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.metadata.i18n.config.GWLocale;

/**
 * Locale Implementation that wraps our GWLocale
 */
public class ExternalLocale implements Comparable<ExternalLocale>
{
  private final GWLocale _locale;

  ExternalLocale(GWLocale locale) {
    _locale=locale;
  }
  
  /**
   * Plain case-sensitive String order of the locale codes.
   */
  public int compareTo(ExternalLocale o)
  {
    return _locale.getCode().compareTo(o._locale.getCode());
  }

  public String getDescription()
  {
    return _locale.getName();
  }

  public String getConstantName()
  {
    return _locale.getCode().toUpperCase();
  }

  public String getCode()
  {
    return _locale.getCode();
  }
}
