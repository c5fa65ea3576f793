// Stands in for the platform's loader of entity types: the type "entity.<Name>" of each entity of
// the data model (MetadataLoader), delegates included. TypeSystem asks it before the Java classes.
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;

import java.util.Set;
import java.util.TreeSet;

public class CarbonEntityTypeLoader implements ITypeLoader {
  public static final String ENTITY_PREFIX = "entity.";

  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    if (MetadataLoader.isAvailable()) {
      for (String name : MetadataLoader.getInstance().getEntityNames()) {
        names.add(ENTITY_PREFIX + name);
      }
    }
    return names;
  }

  @Override
  public IType getType(String fullName) {
    if (!fullName.startsWith(ENTITY_PREFIX) || !MetadataLoader.isAvailable()) {
      return null;
    }
    String name = fullName.substring(ENTITY_PREFIX.length());
    EntityNodeBase entity = MetadataLoader.getInstance().getEntity(name);
    return entity != null && entity.getEntityName().equals(name) ? new EntityType(entity, this) : null;
  }
}
