/*
 * Writes config.xsd from the Config class into a schema directory under the config namespace. main
 * prints its arguments, calls the inherited initialize, and passes a GitVCSHelper with the
 * directory to the static generateSchemas.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.schemagen.SchemaGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ConfigSchemaGenerator extends SchemaGenerator {

  public static void main(String[] args) throws IOException, IllegalAccessException {
    // Exactly three arguments are required, yet only the second, the schema directory, is read.
    if(args.length != 3) {
      throw new IllegalArgumentException("Usage: ConfigSchemaGenerator p4 command (ignored), schema home. Got: "+ Arrays.toString(args));
    }
    System.out.println(Arrays.toString(args));
    initialize();
    generateSchemas(new GitVCSHelper(), new File(args[1]));
  }

  public static void generateSchemas( VCSHelper classGen, File schemaDir) throws IOException, IllegalAccessException {
    new ConfigSchemaGenerator(classGen, schemaDir).generateSchemas();

  }

  /**
   * Private constructor. Callers go through the static generateSchemas.
   */
  private ConfigSchemaGenerator( VCSHelper classGen, File schemaDir ) {
    super(schemaDir, classGen);
  }

  private void generateSchemas() throws IOException, IllegalAccessException {
    generateXSD( "config.xsd", "http://elnovio.com/config", Config.class);
  }

}
