/*
 * Writes collations.xsd into a schema directory from CollationsNode under the collations
 * namespace. main requires exactly one argument, prints it, calls the inherited initialize, and
 * then builds an instance with a GitVCSHelper. Callers of the static generateSchemas skip both the
 * argument check and initialize.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.database.i18n.CollationsNode;
import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.schemagen.SchemaGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class CollationsSchemaGenerator extends SchemaGenerator {

  public static void main(String[] args) throws IOException, IllegalAccessException {
    // The single argument is the schema directory.
    if(args.length != 1) {
      throw new IllegalArgumentException("Usage: " + CollationsSchemaGenerator.class.getSimpleName() +" accepts single argument 'schema home'. Got: "+ Arrays.toString(args));
    }
    System.out.println(Arrays.toString(args));
    initialize();
    generateSchemas(new GitVCSHelper(), new File(args[0]));
  }

  public static void generateSchemas( VCSHelper classGen, File schemaDir) throws IOException, IllegalAccessException {
    new CollationsSchemaGenerator(classGen, schemaDir).generateSchemas();
  }

  /**
   * Private, so instances come only from generateSchemas. The directory goes to the superclass
   * first.
   */
  private CollationsSchemaGenerator( VCSHelper classGen, File schemaDir ) {
    super(schemaDir, classGen );
  }

  private void generateSchemas() throws IOException, IllegalAccessException {
    generateXSD( "collations.xsd", "http://elnovio.com/collations", CollationsNode.class);
  }

}
