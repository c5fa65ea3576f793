/*
 * Builds an ordered list of mappers, each tying a source path to config and deploy paths plus
 * behaviour markers, and applies them all to a registry. Subclasses fill the list during
 * construction through addFiles and, when the test switch is on, addTestFiles. The static lookup
 * finds the subclass for an app name by reflection and calls its boolean constructor. The add
 * helpers expand short forms into full directory or file mappers, turning bit flags into marker
 * constants or null. updateRegistry walks the mappers in the order they were added and sums their
 * counts.
 */
package com.elnovio.tools.registry;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class RegistryMapping implements RegistryConstants
{
  /**
   * Each flag is a distinct bit so callers can combine them with |; for example FLAG_CONFIGURABLE
   * | FLAG_PRESERVE is 12, which yields both the CONFIGURABLE and PRESERVE markers.
   */
  protected static final int FLAG_NONE = 0;
  protected static final int FLAG_AFFECTS_DB = 1;
  protected static final int FLAG_IGNORE = 2;
  protected static final int FLAG_CONFIGURABLE = 4;
  protected static final int FLAG_PRESERVE = 8;
  protected static final int FLAG_OPTIONAL = 16;

  /**
   * Holds Mapper objects in insertion order, which is the order updateRegistry applies them in.
   */
  private ArrayList _mappers;
  protected boolean _test = false;

  public RegistryMapping()
  {
    this(false);
  }

  /**
   * _test is set before addFiles and addTestFiles run, so overrides can read it. These abstract
   * methods run inside the superclass constructor, before subclass field initializers, so
   * overrides must not rely on subclass instance fields.
   */
  public RegistryMapping(boolean withTest)
  {
    _mappers = new ArrayList();
    _test = withTest;
    addFiles();
    if (withTest)
    {
      addTestFiles();
    }
  }

  protected abstract void addFiles();
  protected abstract void addTestFiles();

  /**
   * Calls getAppName on each use; an app name "x" gives "/x".
   */
  protected String getSlashAppName()
  {
    return "/" + getAppName();
  }

  protected abstract String getAppName();

  public static RegistryMapping getRegistryMapping(String appname)
    throws ClassNotFoundException, InstantiationException,
      IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return getRegistryMapping(appname, false);
  }

  public static RegistryMapping getRegistryMapping(String appname, boolean withTest)
    throws ClassNotFoundException, InstantiationException,
      IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // The subclass must have a public constructor taking a primitive boolean; one with only a
    // no-argument constructor makes getConstructor throw NoSuchMethodException.
    Constructor constructor =
      Class.forName(getAppRegistryMappingClassname(appname)).getConstructor(
        new Class[] {
          boolean.class
        });
    // withTest is autoboxed to Boolean for the reflective call; an exception thrown by the
    // subclass constructor arrives wrapped in InvocationTargetException.
    return (RegistryMapping) constructor.newInstance(new Object[]{withTest});
  }

  // Inserts the upper-cased app name in front of this class's simple name, in the same package.
  private static String getAppRegistryMappingClassname(String appname)
  {
    // For app "abc" this turns com.elnovio.tools.registry.RegistryMapping into
    // com.elnovio.tools.registry.ABCRegistryMapping; upper-casing uses the default locale.
    String classname = RegistryMapping.class.getName();
    int pos = classname.lastIndexOf('.') + 1;
    return classname.substring(0, pos) + appname.toUpperCase() + classname.substring(pos);
  }

  private void addMapper(Mapper mapper)
  {
    _mappers.add(mapper);
  }

  /**
   * The short forms include every entry via ".*", exclude nothing, mark the directory configurable
   * and descend into subdirectories.
   */
  protected void addPlatformConfigDirectoryMapper(String dirname)
  {
    addConfigDirectoryMapper("platform", dirname, new String[] {".*"}, new String[]{}, FLAG_CONFIGURABLE, true);
  }

  protected void addAppConfigDirectoryMapper(String dirname)
  {
    addConfigDirectoryMapper(getAppName(), dirname, new String[] {".*"}, new String[]{}, FLAG_CONFIGURABLE, true);
  }

  protected void addPlatformConfigDirectoryMapper(String dirname, int flags)
  {
    addConfigDirectoryMapper("platform", dirname, new String[] {".*"}, new String[]{}, flags, true);
  }

  protected void addAppConfigDirectoryMapper(String dirname, int flags)
  {
    addConfigDirectoryMapper(getAppName(), dirname, new String[] {".*"}, new String[]{}, flags, true);
  }

  protected void addPlatformConfigDirectoryMapper(String dirname, String[] excludes)
  {
    addConfigDirectoryMapper("platform", dirname, new String[] {".*"}, excludes, FLAG_CONFIGURABLE, true);
  }

  protected void addAppConfigDirectoryMapper(String dirname, String[] excludes)
  {
    addConfigDirectoryMapper(getAppName(), dirname, new String[] {".*"}, excludes, FLAG_CONFIGURABLE, true);
  }

  protected void addPlatformConfigDirectoryMapper(String dirname, String[] includes, String[] excludes, int flags)
  {
    addConfigDirectoryMapper("platform", dirname, includes, excludes, flags, true);
  }

  protected void addAppConfigDirectoryMapper(String dirname, String[] includes, String[] excludes, int flags)
  {
    addConfigDirectoryMapper(getAppName(), dirname, includes, excludes, flags, true);
  }

  protected void addPlatformConfigDirectoryMapper(String dirname, String[] includes, String[] excludes, int flags, boolean subdir)
  {
    addConfigDirectoryMapper("platform", dirname, includes, excludes, flags, subdir);
  }

  protected void addAppConfigDirectoryMapper(String dirname, String[] includes, String[] excludes, int flags, boolean subdir)
  {
    addConfigDirectoryMapper(getAppName(), dirname, includes, excludes, flags, subdir);
  }

  protected void addConfigDirectoryMapper(String appname, String dirname, String[] includes, String[] excludes, int flags, boolean subdir)
  {
    // For app "abc" and directory "db" the source is "/abc/config/db" while config and deploy are
    // both "/config/db"; platform variants put "platform" in the app segment.
    addDirectoryMapper("/" + appname + "/config/" + dirname, "/config/" + dirname, "/config/" + dirname, includes, excludes, flags, subdir);
  }

  protected void addDeployOnlyDirectoryMapper(String dir)
  {
    // Passes null as the source, with the same path for config and deploy.
    addDirectoryMapper(null, dir, dir, new String[] { ".*" }, new String[] {}, FLAG_CONFIGURABLE, true);
  }

  protected void addDirectoryMapper(String source, String config, String deploy, int flags, boolean subdir)
  {
    addDirectoryMapper(source, config, deploy, new String[] { ".*"}, new String[] {}, flags, subdir);
  }

  protected void addDirectoryMapper(String source, String config, String deploy, String[] includes, String[] excludes,
                                    int flags, boolean subdir)
  {
    addMapper(new DirectoryMapper(source, config, deploy, includes, excludes, getAffectsDB(flags), getIgnore(flags),
      getConfigurable(flags), getPreserve(flags), getOptional(flags), subdir));
  }

  protected void addAppConfigFileMapper(String filename)
  {
    addFileMapper(getSlashAppName() + "/config/" + filename, "/config/" + filename, "/config/" + filename, FLAG_CONFIGURABLE);
  }

  protected void addFileMapper(String source, String config, String deploy, int flags)
  {
    addMapper(new FileMapper(source, config, deploy, getAffectsDB(flags), getIgnore(flags), getConfigurable(flags), getPreserve(flags), getOptional(flags)));
  }

  protected void addDeployFile(String config, String deploy)
  {
    // Uses FileMapper's two-argument constructor, so no source path and no flag markers are
    // passed.
    addMapper(new FileMapper(config, deploy));
  }

  private AffectsDB getAffectsDB(int flags)
  {
    // Each getter masks one bit: a set bit gives the shared constant, a clear bit gives null.
    // Flags 5 give AFFECTS_DB and CONFIGURABLE while IGNORE stays null.
    return ((flags & FLAG_AFFECTS_DB) == FLAG_AFFECTS_DB ? AFFECTS_DB : null);
  }

  private Ignore getIgnore(int flags)
  {
    return ((flags & FLAG_IGNORE) == FLAG_IGNORE ? IGNORE : null);
  }

  private Configurable getConfigurable(int flags)
  {
    return ((flags & FLAG_CONFIGURABLE) == FLAG_CONFIGURABLE ? CONFIGURABLE : null);
  }

  private Preserve getPreserve(int flags)
  {
    return ((flags & FLAG_PRESERVE) == FLAG_PRESERVE ? PRESERVE : null);
  }
  
  private Optional getOptional(int flags)
  {
    return ((flags & FLAG_OPTIONAL) == FLAG_OPTIONAL ? OPTIONAL : null);
  }

  public Iterator iterateMappers()
  {
    // The iterator is over the live list, so removing through it changes what updateRegistry will
    // apply.
    return _mappers.iterator();
  }

  public int updateRegistry(Registry registry, String devhome, int release) throws IOException
  {
    // An empty list returns 0; an IOException from any mapper ends the loop and skips the
    // remaining mappers.
    int count = 0;
    Iterator iter = _mappers.iterator();
    while (iter.hasNext())
    {
      Mapper mapper = (Mapper) iter.next();
      count += mapper.updateRegistry(registry, devhome, release);
    }
    return count;
  }
}
