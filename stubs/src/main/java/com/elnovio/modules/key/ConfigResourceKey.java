// Stand-in for the platform's name of a configuration resource: its path relative to a module folder.
// Every key made is registered, so a resource can be found by its path among the keys of the
// classes that hold them once those classes are loaded.
package com.elnovio.modules.key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConfigResourceKey {
  /** The platform's class of keys, loaded before a key is looked up by its path. */
  private static final String PLATFORM_KEYS = "com.elnovio.pl.config.PLConfigResourceKeys";
  private static final List<ConfigResourceKey> ALL = new CopyOnWriteArrayList<>();

  private final String _path;

  protected ConfigResourceKey(String path) {
    _path = path;
    ALL.add(this);
  }

  /** The keys made so far, in the order they were made. */
  public static List<ConfigResourceKey> getAll() {
    loadPlatformKeys();
    return new ArrayList<>(ALL);
  }

  /**
   * The key of the resource at the normalized path: a key of that path, else the directory key of
   * the longest path that holds it; null if none.
   */
  public static ConfigResourceKey getByPath(String path) {
    loadPlatformKeys();
    ConfigResourceKey found = null;
    for (ConfigResourceKey key : ALL) {
      if (key.getPath().equals(path)) {
        return key;
      }
      if (key.isDirectory() && path.startsWith(key.getPath() + "/")
          && (found == null || key.getPath().length() > found.getPath().length())) {
        found = key;
      }
    }
    return found;
  }

  private static void loadPlatformKeys() {
    try {
      Class.forName(PLATFORM_KEYS);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The path written with "/", without leading "./" or "/" and without a trailing "/". */
  public static String normalizePath(String path) {
    String normal = path.replace('\\', '/');
    while (normal.startsWith("./")) {
      normal = normal.substring(2);
    }
    normal = normal.replaceAll("^/+|/+$", "");
    return normal;
  }

  /** Whether the key names a folder, and so the resources below it. */
  protected boolean isDirectory() {
    return false;
  }

  /** No resource of this stand-in's keys is locked: each may be copied into a module and changed there. */
  public boolean isLocked() {
    return false;
  }

  public String getPath() {
    return _path;
  }

  /** The last name of the path: "config.xml" of "config/config.xml". */
  public String getName() {
    return _path.substring(_path.lastIndexOf('/') + 1);
  }
}
