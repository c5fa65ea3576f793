package com.elnovio.tools.entitygen.qdox;

import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.IJavaSourceRecord;
import com.elnovio.tools.entitygen.IJavaTypeRecord;
import com.thoughtworks.qdox.model.Type;

import java.io.IOException;

public class QDoxJavaTypeRecord implements IJavaTypeRecord {
  private Type _type;

  public QDoxJavaTypeRecord(Type type) {
    _type = type;
  }

  /**
   * This method tries to use the EntityGenDependencies parsed source files to get a fully qualified class name from a
   * simple class name.  The order of checking is:
   * <ol>
   *   <li>Qdox features
   *   <li>By String concatenation of a package and value
   * </ol>
   *
   * @param packageOfAspect the package string of the entity we are generating the aspect for
   * @return a fully qualified class name that we can use to import successfully
   */
  public String getFullyQualifiedClassNameToImport(String packageOfAspect) {
    // Stays null unless one of the branches below finds a name.
    String fullyQualifiedClassToImport = null;

    // start with checking the well formedness of the type
    if (_type.isResolved()) {
      // java would handle this for auto import
      // we can't tell when internal classes will resolve with qualified names, or if we've got complete imports
      fullyQualifiedClassToImport = getValue();
    } else {
        // assume it's a same-package type
        // unlikely for this to always be true
        try {
          // For example, package "com.x.entity" and type "Foo" give "com.x.entity.Foo".
          String candidateForFullyQualifiedClass = packageOfAspect + "." + _type.getValue();
          // see if we can find it in EntityGenDependencies
          // hardcode the source path

          IJavaSourceRecord source = EntityGenDependencies.getParsedClass(candidateForFullyQualifiedClass, "src");
          // A null lookup, including a null cached by an earlier call, leaves the result null.
          if (source != null) {
            fullyQualifiedClassToImport = candidateForFullyQualifiedClass;
          }
        } catch (IOException e) {
          // can't get to it, so just pass this path
        }
      }

    // With assertions disabled, an unresolved type returns null to the caller.
    assert fullyQualifiedClassToImport != null : "Type " + _type +
            " does not resolve.  You may need to compile it separately before running codegen";
    return fullyQualifiedClassToImport;
  }

  public String getValue() {
    return _type.getValue();
  }

  public int getDimensions() {
    return _type.getDimensions();
  }
}
