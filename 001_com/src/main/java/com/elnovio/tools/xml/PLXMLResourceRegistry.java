/*
 * Supplies the platform's XML resource locations for FormatXMLResourcesTool: entity and typelist
 * metadata and extensions, PCF, display names, workflow, plugin registry, messaging config, SOAP
 * registry and quickjump files. Most entries pair a resource key with the file extensions to
 * include.
 */
package com.elnovio.tools.xml;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.tools.resources.ResourceRegistry;
import com.elnovio.tools.resources.ResourceSpec;

import java.util.Arrays;

public final class PLXMLResourceRegistry implements ResourceRegistry {
  public Iterable<? extends ResourceSpec> getResourcesToFormat() {
    // The messaging config and quickjump entries pass only a resource key, with no extensions.
    return Arrays.asList(
        new ResourceSpec(CommonsConfigResourceKeys.METADATA_ENTITY_DIR, ".eti", ".eix", ".etx"),
        new ResourceSpec(CommonsConfigResourceKeys.METADATA_TYPELIST_DIR, ".tti", ".tix", ".ttx"),
        new ResourceSpec(CommonsConfigResourceKeys.EXTENSIONS_ENTITY_DIR, ".eti", ".eix", ".etx"),
        new ResourceSpec(CommonsConfigResourceKeys.EXTENSIONS_TYPELIST_DIR, ".tti", ".tix", ".ttx"),
        new ResourceSpec(CommonsConfigResourceKeys.PCF_DIR, ".pcf"),
        new ResourceSpec(PLConfigResourceKeys.DISPLAYNAMES, ".en"),
        new ResourceSpec(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR, ".xml"),
        new ResourceSpec(PLConfigResourceKeys.PLUGIN_REGISTRY_DIR, ".gwp"),
        new ResourceSpec(PLConfigResourceKeys.MESSAGING_CONFIG_XML),
        new ResourceSpec(CommonsConfigResourceKeys.SOAP_REGISTRY_DIR, ".rws"),
        new ResourceSpec(PLConfigResourceKeys.QUICKJUMP_XML_FILE)
    );
  }
}
