// Stand-in for the platform's mark of its internal plugin interfaces: their external forms declare
// that their methods throw.
package com.elnovio.pl.system.integration.plugins.internal;

public interface InternalPlugin {
}
