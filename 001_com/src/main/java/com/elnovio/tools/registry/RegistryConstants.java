/*
 * Defines five marker types with one shared instance each, passed as flags to mappers and the
 * registry and compared by identity. Because the constructors are private, code outside this
 * interface can use only these instances or null.
 */
package com.elnovio.tools.registry;

public interface RegistryConstants
{

  static class AffectsDB
  {
    private AffectsDB()
    {
    }
  }

  static class Ignore
  {
    private Ignore()
    {
    }
  }

  static class Configurable
  {
    private Configurable()
    {
    }
  }

  static class Preserve
  {
    private Preserve()
    {
    }
  }

  static class Optional
  {
    private Optional()
    {
    }
  }

  public static AffectsDB AFFECTS_DB = new AffectsDB();
  public static Ignore IGNORE = new Ignore();
  public static Configurable CONFIGURABLE = new Configurable();
  public static Preserve PRESERVE = new Preserve();
  public static Optional OPTIONAL = new Optional();

}
