// Stands in for the platform's plugin that handles inbound integration requests; the verifiers only
// ask whether a class is one.
package gw.plugin.integration.inbound;

public interface InboundIntegrationHandlerPlugin {
}
