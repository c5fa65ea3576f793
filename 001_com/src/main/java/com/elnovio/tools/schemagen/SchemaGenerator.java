/*
 * Builds XML Schema documents from the Java classes that describe an XML vocabulary. Starting from
 * one or more root node classes, it follows the public static child-element, child-list and
 * attribute declarations to gather every reachable element class and enum attribute type. It
 * passes that set to XSDGenerator, which renders the schema into an in-memory buffer. generateXSD
 * then hands the result to the version-control helper as a file in the schema directory, while
 * generateXSDString returns it as text. The static initialize sets up configuration, the registry
 * location and the Gosu runtime.
 */
package com.elnovio.tools.schemagen;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.util.gosu.GosuModuleUtil;

import gw.config.Registry;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.TypeSystem;
import gw.util.StreamUtil;
import gw.xml.IXMLNode;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.xsd.XSDGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class SchemaGenerator {

  /**
   * Directory that generateXSD resolves file names against. The no-argument constructor leaves
   * this and _classGen null; generateXSDString uses neither.
   */
  private File _dir;
  private VCSHelper _classGen;

  protected SchemaGenerator(File schemaDir, VCSHelper classGen) {
    _dir = schemaDir;
    _classGen = classGen;
  }

  protected SchemaGenerator() {}

  /**
   * The type-system lock is held while the registry is pointed at the configured Gosu registry
   * file and the runtime is reinitialized with the default path entries. The finally block
   * releases the lock even when either step throws.
   */
  protected static void initialize() {
    ConfigFileAccess.init();
    TypeSystem.lock();
    try {
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      try {
        // A malformed URL surfaces as an IOException, which is rethrown unchecked because
        // initialize declares no checked exceptions.
        Registry.setLocation(file.toURI().toURL());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }

      GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).reinitializeRuntime(
          getPathEntries(), new String[0]
      );
    } finally {
      TypeSystem.unlock();
    }
  }

  /**
   * This is static, so the call inside initialize is bound at compile time. A subclass that
   * declares its own getPathEntries does not change what initialize uses.
   */
  protected static List<GosuPathEntry> getPathEntries() {
    return GosuModuleUtil.createDefaultPathEntries();
  }

  protected void generateXSD(String xsdFileName, String targetNamespace, Class<? extends PLXMLNode>... rootTypes)
      throws IOException, IllegalAccessException
  {
    File xsdFile = new File(_dir, xsdFileName);
    System.out.println("Generating " + xsdFile.getCanonicalPath());
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The whole schema is rendered into memory first and only then copied into a FileBuffer for
    // the helper. A failure in writeXSD therefore leaves the target file untouched.
    writeXSD(targetNamespace, buf, rootTypes);
    FileBuffer fileBuffer = new FileBuffer();
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuffer.getWriter());
    _classGen.checkInSourceFile(xsdFile, fileBuffer, true);
  }

  protected String generateXSDString(String targetNamespace, Class<? extends PLXMLNode>... rootTypes)
      throws IOException, IllegalAccessException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    writeXSD(targetNamespace, buf, rootTypes);
    return StreamUtil.toString(buf.toByteArray());
  }

  private void writeXSD(String targetNamespace, ByteArrayOutputStream buf, Class<? extends PLXMLNode>[] rootTypes)
      throws IllegalAccessException, IOException
  {
    // One set is shared by every root type, so a class reachable from several roots is collected
    // once. The list handed to XSDGenerator follows the set's iteration order, not the order of
    // discovery.
    Set<Class<?>> classes = new HashSet<Class<?>>();
    for (Class<? extends PLXMLNode> rootType : rootTypes) {
      loadAllXMLClasses(rootType, classes);
    }
    XSDGenerator generator = new XSDGenerator(new ArrayList<Class<?>>(classes), targetNamespace);
    generator.writeXSD(buf);
  }

  /**
   * Walks the declarations breadth-first, using the set both as the result and as the visited
   * check, so cycles end. For example, root A has a list declaration of B, and B has a child
   * declaration of A. The queue [A] adds A and enqueues B, B is added and enqueues A, and the
   * second A is skipped, giving {A, B}. The same set it filled is returned.
   */
  private static Collection<Class<?>> loadAllXMLClasses(Class<? extends PLXMLNode> rootType, Set<Class<?>> classes)
      throws IllegalAccessException
  {
    LinkedList<Class<? extends IXMLNode>> queue = new LinkedList<Class<? extends IXMLNode>>();
    queue.add(rootType);
    while (! queue.isEmpty()) {
      Class<? extends IXMLNode> cls = queue.remove();
      if (classes.add(cls)) { // only process this class if it has not yet been seen
        for (Field field : cls.getFields()) {
          int mod = field.getModifiers();
          if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) { // consider only public static fields
            // Passing null as the receiver works only because the field is static.
            Object fieldValue = field.get(null);
            if (fieldValue instanceof XMLChildListDeclaration) {
              queue.add(((XMLChildListDeclaration) fieldValue).getElementClass());
            } else if (fieldValue instanceof XMLChildElementDeclaration) {
              queue.add(((XMLChildElementDeclaration) fieldValue).getElementClass());
            } else if (fieldValue instanceof XMLAttributeDeclaration) {
              Class<?> attrType = ((XMLAttributeDeclaration) fieldValue).getType();
              if (attrType.isEnum()) {  // add enumerated types
                // Enums go straight into the set without being queued, so their own fields are
                // never scanned.
                classes.add(attrType);
              }
            }
          }
        }
      }
    }
    return classes;
  }
}
