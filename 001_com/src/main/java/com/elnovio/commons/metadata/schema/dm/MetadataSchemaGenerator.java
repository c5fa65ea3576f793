/*
 * Builds datamodel and typelist XSD text in memory rather than writing files. Each static method
 * creates a fresh instance through the private constructor and passes a namespace and a fixed list
 * of node classes to the inherited generateXSDString. The resulting string goes back to the
 * caller. Nothing here takes a schema directory or a VCSHelper, and neither method calls
 * initialize.
 */
package com.elnovio.commons.metadata.schema.dm;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.DeleteEntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.ExternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.InternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.ViewEntityNode;
import com.elnovio.commons.metadata.schema.typelists2.ExternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.InternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.tools.schemagen.SchemaGenerator;

import java.io.IOException;

public class MetadataSchemaGenerator extends SchemaGenerator {

  /**
   * Combines nine entity, extension, subtype and delete node classes under the datamodel namespace
   * into a single schema string.
   */
  public static String generateDatamodelSchemaString() throws IOException, IllegalAccessException {
    MetadataSchemaGenerator generator = new MetadataSchemaGenerator();
    String retVal = generator.generateXSDString("http://elnovio.com/datamodel", SubtypeNode.class, DelegateNode.class,
        ViewEntityNode.class, NonPersistentEntityNode.class, EntityNode.class, InternalExtensionNode.class,
        ExternalExtensionNode.class, ViewEntityExtensionNode.class, DeleteEntityNode.class);
    return retVal;
  }

  /**
   * Combines the base typelist node with its internal and external extension nodes under the
   * typelists namespace.
   */
  public static String generateTypelistsSchemaString() throws IOException, IllegalAccessException {
    MetadataSchemaGenerator generator = new MetadataSchemaGenerator();
    String retVal = generator.generateXSDString("http://elnovio.com/typelists", TypelistNode.class,
        InternalTypelistExtensionNode.class, ExternalTypelistExtensionNode.class);
    return retVal;
  }

  /**
   * Being private, this constructor limits construction to the two static methods. It relies on
   * the superclass's no-argument constructor.
   */
  private MetadataSchemaGenerator() {}
}
