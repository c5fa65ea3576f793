/*
 * Writes five XSD files into a schema directory by passing node classes and a namespace to the
 * inherited generateXSD, one call per file. main checks the arguments, prints them, runs the
 * inherited initialize, and then builds an instance with a GitVCSHelper. The static
 * generateSchemas lets other callers supply their own VCSHelper and directory.
 */
package com.elnovio.commons.i18n.schema;

import com.elnovio.commons.metadata.schema.currency.CurrencyNode;
import com.elnovio.commons.metadata.schema.i18n.AlternateFormatsCountryCodeNode;
import com.elnovio.commons.metadata.schema.i18n.CountryCodeToRegionCodeNode;
import com.elnovio.commons.metadata.schema.i18n.CountryNode;
import com.elnovio.commons.metadata.schema.i18n.GWLanguageNode;
import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.tools.schemagen.SchemaGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class LocalizationSchemaGenerator extends SchemaGenerator {

  /**
   * The arguments reach the superclass in the opposite order, directory first.
   */
  protected LocalizationSchemaGenerator( VCSHelper classGen, File schemaDir ) {
    super(schemaDir, classGen);
  }

  public static void main(String[] args) throws IOException, IllegalAccessException {
    // Exactly two arguments are required. The first is never read, and the second is taken as the
    // schema directory.
    if(args.length != 2) {
      throw new IllegalArgumentException("Usage: MetadataSchemaGenerator p4 command (ignored), metadata schema home. Got: "+ Arrays.toString(args));
    }
    System.out.println(Arrays.toString(args));
    // initialize runs before any generator instance exists, and main keeps that order.
    initialize();
    generateSchemas(new GitVCSHelper(), new File(args[1]));
  }

  /**
   * Performs no argument check and does not call initialize itself.
   */
  public static void generateSchemas( VCSHelper classGen, File schemaDir) throws IOException, IllegalAccessException {
    new LocalizationSchemaGenerator(classGen, schemaDir).generateSchemas();

  }

  private void generateSchemas() throws IOException, IllegalAccessException {
    // language.xsd and localization.xsd are both built from GWLanguageNode and differ only in file
    // name and namespace.
    generateXSD("language.xsd", "http://elnovio.com/language", GWLanguageNode.class);
    generateXSD("localization.xsd", "http://elnovio.com/localization", GWLanguageNode.class);
    // One schema may cover several root node classes. phone.xsd gets two.
    generateXSD("phone.xsd", "http://elnovio.com/phone", CountryCodeToRegionCodeNode.class,
                                 AlternateFormatsCountryCodeNode.class);
    generateXSD("currency.xsd", "http://elnovio.com/currency", CurrencyNode.class);
    generateXSD("country.xsd", "http://elnovio.com/country", CountryNode.class);

  }
}
