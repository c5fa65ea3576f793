/*
 * Static lookup from class name to parsed source record: registered providers are asked in the
 * order they were added, the first non-null answer wins, and every answer, null included, is
 * cached per source directory and class name.
 */
package com.elnovio.tools.entitygen;

import gw.pl.util.internal.AllDependenciesState;
import gw.pl.util.internal.DependenciesBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityGenDependencies extends DependenciesBase {
  private static Map<String, IJavaSourceRecord> _parsedClassCache = new HashMap<String, IJavaSourceRecord>();
  private static List<EntityGenSourceRecordProvider> _sourceRecProviders = new ArrayList<EntityGenSourceRecordProvider>();

  static {
    AllDependenciesState.registryDependenciesClass(EntityGenDependencies.class);
  }

  public static void addSourceRecordProvider(EntityGenSourceRecordProvider sourceRecProvider) {
    _sourceRecProviders.add(sourceRecProvider);
  }

  public static IJavaSourceRecord getParsedClass(String className, String srcDir) throws IOException {
    // Key example: srcDir "src" and class a.b.C give "src/a.b.C"; srcDir only separates cache
    // entries and is never passed to the providers.
    String key = srcDir + "/" + className;

    IJavaSourceRecord javaSourceRecord = null;

    if (!_parsedClassCache.containsKey(key)) {

      for (EntityGenSourceRecordProvider sourceRecordProvider : _sourceRecProviders) {
        javaSourceRecord = sourceRecordProvider.getClass(className);
        if (javaSourceRecord != null) {
          break;
        }
      }

      // A null result is stored too, so a class no provider found is not looked up again, even
      // after more providers are added.
      _parsedClassCache.put(key, javaSourceRecord);
      return javaSourceRecord;
    } else {
      javaSourceRecord = _parsedClassCache.get(key);
      return javaSourceRecord;
    }

  }
}
