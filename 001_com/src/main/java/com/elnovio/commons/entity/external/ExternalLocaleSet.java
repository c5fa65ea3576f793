/*
 * Presents the set of configured locales as one generated type built on ILocale, named "Locale"
 * and rendered through its own template and token. getLocales supplies the template with every
 * locale from the locale factory, wrapped and sorted by code.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.i18n.ILocale;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalLocaleSet extends AbstractExternalType
{
  private static final String TEMPLATE_NAME = "externallocale.gosu";
  private static final String TOKEN_NAME = "localeset";

  ExternalLocaleSet()
  {
    super(TypeSystem.get(ILocale.class));
  }

  /**
   * Left empty so that ILocale is accepted as this generator's type without the usual checks.
   */
  @Override
  protected void checkType(IType type)
  {
    // the locale set needs no type checking
  }

  public String getTemplateName()
  {
    return TEMPLATE_NAME;
  }

  public String getToken()
  {
    return TOKEN_NAME;
  }

  /**
   * Rebuilds the list on every call from the locale factory, so newly configured locales appear;
   * Collections.sort relies on ExternalLocale.compareTo for code order.
   */
  public List<? extends ExternalLocale>  getLocales()
  {
    ArrayList<ExternalLocale> locales = new ArrayList<ExternalLocale>();
    for(GWLocale locale : MetadataDependencies.getLocaleFactory().getAllLocales())
    {
      locales.add(new ExternalLocale(locale));
    }
    Collections.sort(locales);

    return locales;
  }

  public String getName()
  {
    return "Locale";
  }
}
