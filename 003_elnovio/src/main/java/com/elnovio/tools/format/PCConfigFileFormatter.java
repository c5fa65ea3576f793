/*
 * Supplies a single product-specific step, a ReformatXMLStep that reformats files matching .*\.xml
 * under config/resources/productmodel.
 */
package com.elnovio.tools.format;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class PCConfigFileFormatter extends ConfigFileFormatter {
  protected List<? extends ConfigFileFormatStep> getProductSpecificSteps(){
    return ImmutableList.of(
        new ReformatXMLStep("Reformat Productmodel Files", ".*\\.xml", "config/resources/productmodel")
    );
  }

}
