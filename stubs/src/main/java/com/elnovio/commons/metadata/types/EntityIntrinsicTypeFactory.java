// Stands in for the platform's factory of entity types: the types of the data model's entities.
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.EntityType;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

import java.util.LinkedHashSet;
import java.util.Set;

public class EntityIntrinsicTypeFactory {
  /** The type of every entity, delegates included, by name. */
  public Set<IEntityType> getAllEntityTypes() {
    Set<IEntityType> types = new LinkedHashSet<>();
    MetadataLoader loader = MetadataLoader.getInstance();
    for (String name : loader.getEntityNames()) {
      types.add(EntityType.of(loader.getEntity(name)));
    }
    return types;
  }

  /** The type of the entity of that name, or null. */
  public IEntityType getEntityIntrinsicType(String name) {
    return (IEntityType) TypeSystem.getByFullNameIfValid(CarbonEntityTypeLoader.ENTITY_PREFIX + name);
  }
}
