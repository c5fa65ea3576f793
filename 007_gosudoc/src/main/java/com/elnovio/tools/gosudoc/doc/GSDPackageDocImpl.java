package com.elnovio.tools.gosudoc.doc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;

import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A package and its classes, keyed by their full type names.
 */
public class GSDPackageDocImpl extends GSDDocImpl implements PackageDoc {
  private Map<String, GSDClassDocImpl> _classes = new TreeMap<String, GSDClassDocImpl>();

  public GSDPackageDocImpl(String name, GSDRootDocImpl rootDoc) {
    super(name, rootDoc);
  }

  public ClassDoc findClass(String className) {
    return _classes.get(className);
  }

  /**
   * The class is registered before it is initialized, so a class that its own members lead back to
   * is found rather than built twice; one that fails to initialize is dropped again. Its superclass
   * is set once it is initialized.
   */
  GSDClassDocImpl addClass(IType type) {
    GSDClassDocImpl clazz = _classes.get(type.getName());
    if (clazz == null) {
      clazz = new GSDClassDocImpl(type, _rootDoc);
      _classes.put(type.getName(), clazz);
      try {
        clazz.initialize();
      } catch (RuntimeException e) {
        _classes.remove(type.getName());
        throw e;
      }
      if (type.getSupertype() != null) {
        clazz.setSuperClass(_rootDoc.getOrCreateClass(type.getSupertype()));
      }
    }
    return clazz;
  }

  public ClassDoc[] allClasses() {
    List<ClassDoc> included = new ArrayList<ClassDoc>();
    for (GSDClassDocImpl clazz : _classes.values()) {
      if (clazz.isIncluded()) {
        included.add(clazz);
      }
    }
    return included.toArray(new ClassDoc[included.size()]);
  }

  /**
   * A package is documented when one of its classes is.
   */
  public boolean isIncluded() {
    return allClasses().length > 0;
  }
}
