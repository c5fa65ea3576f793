/*
 * Lists the platform XML resources that FormatXMLResourcesTool formats for every product, ahead of
 * any product-specific registry. Each of the eight specs pairs a config resource key with zero,
 * one or two file extensions.
 */
package com.elnovio.tools.xml;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.resources.ResourceRegistry;
import com.elnovio.tools.resources.ResourceSpec;

import java.util.Arrays;

public final class PLXMLResourceRegistry implements ResourceRegistry
{
  public Iterable<? extends ResourceSpec> getResourcesToFormat()
  {
    // A new fixed-size list is built on each call, in the order the tool visits the resources.
    return Arrays.asList(
            new ResourceSpec( CommonsConfigResourceKeys.EXTENSIONS_DIR, ".tti", ".ttx" ),
            new ResourceSpec( PLConfigResourceKeys.PCF_DIR, ".pcf" ),
            new ResourceSpec( PLConfigResourceKeys.DISPLAYNAMES, ".xml" ),
            new ResourceSpec( PLConfigResourceKeys.WORKFLOW_CONFIG_DIR, ".xml" ),
            new ResourceSpec( PLConfigResourceKeys.PLUGIN_REGISTRY_DIR, ".xml" ),
            new ResourceSpec( PLConfigResourceKeys.MESSAGING_CONFIG_XML ),
            new ResourceSpec( CommonsConfigResourceKeys.SOAP_REGISTRY_DIR, ".xml" ),
            new ResourceSpec( PLConfigResourceKeys.QUICKJUMP_XML_FILE ) );
  }
}
