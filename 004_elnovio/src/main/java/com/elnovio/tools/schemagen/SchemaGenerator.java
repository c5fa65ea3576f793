/*
 * Builds an XSD file from one or more root XML node classes. generateXSD gathers every class
 * reachable from the roots through their public static child and attribute declarations and hands
 * that set to an XSDGenerator. It then writes the schema into the schema directory through the
 * class generator's check-in step. A subclass supplies the directory and class generator through
 * the constructor and calls generateXSD once per schema file.
 */
package com.elnovio.tools.schemagen;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.tools.entitygen.ClassGenerator;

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
import java.util.Set;

public abstract class SchemaGenerator {

  private final File _dir;
  private final ClassGenerator _classGen;

  protected SchemaGenerator(File schemaDir, ClassGenerator classGen) {
    _dir = schemaDir;
    _classGen = classGen;
  }

  /**
   * The class set is shared across all root types, so a class reachable from several roots appears
   * once; with no root types the generator receives an empty list. The schema is written to memory
   * first and then copied into a FileBuffer, which is what checkInSourceFile takes.
   */
  protected void generateXSD(String xsdFileName, String targetNamespace, Class<? extends PLXMLNode>... rootTypes) throws IOException, IllegalAccessException {
    HashSet<Class<?>> classes = new HashSet<Class<?>>();
    for (Class<? extends PLXMLNode> rootType : rootTypes) {
      loadAllXMLClasses(rootType, classes);
    }
    File xsdFile = new File(_dir, xsdFileName);
    System.out.println("Generating " + xsdFile.getCanonicalPath());
    XSDGenerator generator = new XSDGenerator(new ArrayList<Class<?>>(classes), targetNamespace);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    generator.writeXSD(buf);
    FileBuffer fileBuffer = new FileBuffer();
    StreamUtil.copy(new ByteArrayInputStream(buf.toByteArray()), fileBuffer.getWriter());
    _classGen.checkInSourceFile(xsdFile, fileBuffer, true);
  }

  // Walks the public static declarations of each class breadth-first, collecting the element
  // classes of child list and child element declarations and the enum types of attributes.
  private static Collection<Class<?>> loadAllXMLClasses(Class<? extends PLXMLNode> rootType, Set<Class<?>> classes) throws IllegalAccessException {
    LinkedList<Class<? extends IXMLNode>> queue = new LinkedList<Class<? extends IXMLNode>>();
    queue.add(rootType);
    while (!queue.isEmpty()) {
      Class<? extends IXMLNode> cls = queue.remove();
      // The add result doubles as the visited check, so cycles between element classes end and
      // each class's fields are read once.
      if (classes.add(cls)) {
        for (Field field : cls.getFields()) {
          int mod = field.getModifiers();
          if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
            // Passing null works because only static fields reach this point; getFields includes
            // inherited public fields as well.
            Object fieldValue = field.get(null);
            if (fieldValue instanceof XMLChildListDeclaration) {
              queue.add(((XMLChildListDeclaration) fieldValue).getElementClass());
            } else if (fieldValue instanceof XMLChildElementDeclaration) {
              queue.add(((XMLChildElementDeclaration) fieldValue).getElementClass());
            } else if (fieldValue instanceof XMLAttributeDeclaration) {
              Class<?> attrType = ((XMLAttributeDeclaration) fieldValue).getType();
              if (attrType.isEnum()) {
                // Enum types go straight into the set without being queued, so their own fields
                // are never scanned.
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
