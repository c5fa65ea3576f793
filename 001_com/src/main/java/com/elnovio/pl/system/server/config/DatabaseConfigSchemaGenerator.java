/*
 * main requires exactly one argument, the schema directory. It prints the argument, runs the
 * inherited initialize, and then builds the generator with a GitVCSHelper. The private
 * generateSchemas writes database-config.xsd from DatabaseConfigXMLNode under the database-config
 * namespace.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.schemagen.SchemaGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Simple generator that generates XSD for RDBMS configuration XML file.
 */
public class DatabaseConfigSchemaGenerator extends SchemaGenerator {

  public static void main(String[] args) throws IOException, IllegalAccessException {
    // Any count other than one stops the run before initialize is called.
    if(args.length != 1) {
      throw new IllegalArgumentException("Usage: DatabaseConfigSchemaGenerator accepts single argument 'schema home'. Got: "+ Arrays.toString(args));
    }
    System.out.println(Arrays.toString(args));
    initialize();
    generateSchemas(new GitVCSHelper(), new File(args[0]));
  }

  /**
   * Lets callers supply their own VCSHelper. This path does not call initialize.
   */
  public static void generateSchemas( VCSHelper classGen, File schemaDir) throws IOException, IllegalAccessException {
    new DatabaseConfigSchemaGenerator(classGen, schemaDir).generateSchemas();
  }

  private DatabaseConfigSchemaGenerator( VCSHelper classGen, File schemaDir ) {
    super(schemaDir, classGen);
  }

  private void generateSchemas() throws IOException, IllegalAccessException {
    generateXSD( "database-config.xsd", "http://elnovio.com/database-config", DatabaseConfigXMLNode.class);
  }

}
