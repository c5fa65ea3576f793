/*
 * Generates sources for one module. genTypelistSources collects the module's typelists from the
 * metadata service, keeps those with a Java class, sorts them by class name and generates each.
 * genEntitySources wraps the module's entity definitions and stops before writing anything if an
 * entity has validation errors. It then generates delegates first and ordinary entities after.
 * Delegates are compared so that a delegate ranks above any class it reaches through its aspects.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.tools.entitygen.schema.EntityDefBase;
import com.elnovio.tools.entitygen.schema.ITypelistCodegenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntityGeneratorImpl {

  private final String _module;
  /**
   * Either "src" or "test" from EntityGenerator; it is passed with _app to every generate call.
   */
  private final String _sourceType;
  private final String _app;

  public EntityGeneratorImpl(String module, String sourceType, String app) {
    _module = module;
    _sourceType = sourceType;
    _app = app;
  }

  void genTypelistSources() {
    ArrayList<EntityGenTypelist> sortedTypelists = new ArrayList<EntityGenTypelist>();
    for (ITypelistCodegenInfo def : EntityGenDependencies.getMDService().getTypelists(_module)) {
      EntityGenTypelist typelist = EntityGenTypelist.construct(def);
      if (typelist.isGenerateCode()) {
        sortedTypelists.add(typelist);
      }
    }
    Collections.sort(sortedTypelists);
    for (EntityGenTypelist typelist : sortedTypelists) {
      typelist.generate(_sourceType, _app);
    }
  }

  /**
   * Generate entity source files.
   */
  void genEntitySources() {
    ArrayList<EntityGenClassData> unsortedEntities = new ArrayList<EntityGenClassData>();
    for (EntityDefBase def : EntityGenDependencies.getMDService().getEntities(_module)) {
      unsortedEntities.add(EntityGenClassData.construct(def));
    }

    // Validate every entity before generating any of them
    for (EntityGenClassData entity : unsortedEntities) {
      // Errors come from the metadata loader's entity node, looked up by relative name, rather
      // than from the wrapper. The exception lists each error of the first failing entity, one per
      // line.
      EntityNodeBase entityNodeBase = MetadataLoader.getInstance().getEntity(entity.getRelativeEntityName());
      if (!entityNodeBase.getValidationErrors().isEmpty()) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("The entity \"").append(entity.getEntityName()).append("\" failed to validate:\n");
        for (String validationError : entityNodeBase.getValidationErrors()) {
          stringBuilder.append(validationError).append("\n");
        }
        throw new IllegalStateException(stringBuilder.toString());
      }
    }

    List<EntityGenClassData> sortedEntities = sort(unsortedEntities);

    for (EntityGenClassData entity : sortedEntities) {
      entity.generate(_sourceType, _app);
    }
  }

  /**
   * Delegates always precede non-delegates in the result, whatever the order within each group.
   */
  private List<EntityGenClassData> sort(ArrayList<EntityGenClassData> unsortedEntities) {
    // Sort into two separate groups, delegates and non-delegates
    List<EntityGenClassData> delegates = new ArrayList<EntityGenClassData>();
    List<EntityGenClassData> entities = new ArrayList<EntityGenClassData>();

    for (EntityGenClassData entity : unsortedEntities) {
      if (entity.isDelegate()) {
        delegates.add(entity);
      } else {
        entities.add(entity);
      }
    }

    // Delegates come before entities
    delegates = sortDelegates(delegates);
    entities = sortEntities(entities);

    List<EntityGenClassData> sortedEntities = new ArrayList<EntityGenClassData>();
    sortedEntities.addAll(delegates);
    sortedEntities.addAll(entities);

    return sortedEntities;
  }

  private static List<EntityGenClassData> sortDelegates(List<EntityGenClassData> delegates) {
    verifyNoCycles(delegates);

    Collections.sort(delegates, new Comparator<EntityGenClassData>() {
      public int compare(EntityGenClassData o1, EntityGenClassData o2) {
        return compareEntityGenClassDatas(o1, o2);
      }
    });
    return delegates;
  }

  /**
   * Each delegate starts a fresh visited set holding itself and its direct aspects, so the check
   * throws when an aspect equals the delegate or repeats; for example, delegate A with aspects [B,
   * A] throws. Aspects can go into this set because EntityGenAspect is an EntityGenClassData.
   */
  private static void verifyNoCycles(List<EntityGenClassData> delegates) {
    for (EntityGenClassData delegate : delegates) {
      Set<EntityGenClassData> visited = new HashSet<EntityGenClassData>();
      visited.add(delegate);
      for (EntityGenAspect aspect : delegate.getAspects()) {
        if (visited.contains(aspect)) {
          throw new IllegalStateException("A delegate dependency cycle has been detected: " + visited);
        }
        visited.add(aspect);
      }
    }
  }

  /**
   * Yields 0 when neither class reaches the other through aspects. Otherwise, when o1 does not
   * reach o2, the reverse test is negated: if A's aspects include B, compare(A,B) is 1 and
   * compare(B,A) is -1.
   */
  private static int compareEntityGenClassDatas(EntityGenClassData o1, EntityGenClassData o2) {
    int comp = compareRecursive(o1, o2);
    if (comp == 0) {
      comp = -compareRecursive(o2, o1);
    }
    return comp;
  }

  /**
   * Checks direct aspects first, then recurses depth-first into each aspect's aspects and returns
   * the first nonzero result, so only 1 or 0 comes back.
   */
  private static int compareRecursive(EntityGenClassData o1, EntityGenClassData o2) {
    // o1 > o2 if o2 is one of o1's aspects, directly or through the aspects' own aspects
    EntityGenAspect[] aspects = o1.getAspects();
    for (EntityGenAspect aspect : aspects) {
      if (aspect.equals(o2)) {
        return 1;
      }
    }
    for (EntityGenAspect aspect : aspects) {
      int comp = compareRecursive(aspect, o2);
      if (comp != 0) {
        return comp;
      }
    }
    return 0;
  }

  /**
   * Uses the natural ordering of EntityGenClassData.
   */
  private static List<EntityGenClassData> sortEntities(List<EntityGenClassData> entities) {
    Collections.sort(entities);
    return entities;
  }

}
