/*
 * Checks that ClaimSystemTypeGeneratorConfig passes its folder options on to the generator class
 * named after the claim system version, here pc910 for 9.1. The test writes a Gosu source at that
 * package path. It expects the run to log the parsed coverage flag and then stop when it tries to
 * construct that class.
 */
package com.elnovio.tools.metadata;

import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class ClaimSystemTypeGeneratorConfigTest {

  @Test
  public void handsTheFoldersToTheGeneratorOfTheClaimSystemsVersion() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("modules/configuration/gsrc/gw/webservice/pc/pc910/ccintegration/ProductModelTypelistGenerator.gs",
        "package gw.webservice.pc.pc910.ccintegration\n\nclass ProductModelTypelistGenerator {\n"
        + "  construct(inputDir : String, outputDir : String, mapCoverages : boolean) {}\n"
        + "  function writeCCProductModelTypelists() {}\n}\n");

    // -map_coverages is given as TRUE but logged as true, so the value is parsed to a boolean
    // rather than echoed.
    DataModelApp.Run run = app.run(ClaimSystemTypeGeneratorConfig.class,
        "-input_dir", "pm", "-output_dir", "out", "-cc_app_version", "9.1", "-map_coverages", "TRUE");
    assertTrue(run.log, run.log.contains("INFO map coverages: true"));
    // The generator is a Gosu class, which is not compiled here: the run stops at its construction.
    assertTrue(run.log, run.log.contains(
        "gw.webservice.pc.pc910.ccintegration.ProductModelTypelistGenerator is a Gosu class, and no Gosu is compiled here"));
  }
}
