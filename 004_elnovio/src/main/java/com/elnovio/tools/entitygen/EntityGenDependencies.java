/*
 * Holds shared entity-generator services as static state. The class generator and the metadata
 * service are stored on a DependenciesBase instance, which is registered with AllDependenciesState
 * when the class loads. Parsed source records come from providers that are asked in the order they
 * were added, and the answers are cached per source directory and class name.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.util.internal.AllDependenciesState;
import com.elnovio.util.internal.DependenciesBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityGenDependencies extends DependenciesBase

{

  /**
   * Keys look like "src/a.b.Foo". A value may be null, which records that no provider had the
   * class.
   */
  private static Map<String, IJavaSourceRecord> _parsedClassCache = new HashMap<String, IJavaSourceRecord>();
  private static List<EntityGenSourceRecordProvider> _sourceRecProviders = new ArrayList<EntityGenSourceRecordProvider>();

  static
  {
    AllDependenciesState.registryDependenciesClass( EntityGenDependencies.class );
  }

  private static final EntityGenDependencies INSTANCE = new EntityGenDependencies();

  public static void clear()
  {
    INSTANCE.clearDependencies();
  }

  public static ClassGenerator getClassGenerator()
  {
    return INSTANCE.getDependency( ClassGenerator.class );
  }

  public static void setClassGenerator( ClassGenerator classGenerator )
  {
    INSTANCE.setDependency( ClassGenerator.class, classGenerator );
  }

  public static void addSourceRecordProvider( EntityGenSourceRecordProvider sourceRecProvider)
  {
    _sourceRecProviders.add( sourceRecProvider );
  }

  /**
   * On a miss, the first non-null record from the providers is cached and returned. When every
   * provider answers null, that null is cached too, so providers added later are never asked about
   * that key again.
   */
  public static IJavaSourceRecord getParsedClass( String className, String srcDir) 
      throws IOException
  {
    String key = srcDir + '/' + className;
    IJavaSourceRecord javaSourceRecord = null;

    if( !_parsedClassCache.containsKey( key ) )
    {
      for (EntityGenSourceRecordProvider sourceRecordProvider : _sourceRecProviders) {
        javaSourceRecord = sourceRecordProvider.getClass( className );
        if( null != javaSourceRecord) {
          break;
        }
      }
      _parsedClassCache.put( key, javaSourceRecord );
      return javaSourceRecord;
    } else {
      javaSourceRecord = _parsedClassCache.get( key );
      return javaSourceRecord;
    }
  }
  
  public static void setMDService(EntityGenMDService mdService) {
    INSTANCE.setDependency(EntityGenMDService.class, mdService);
  }
  
  public static EntityGenMDService getMDService() {
    return INSTANCE.getDependency(EntityGenMDService.class);
  }
}
