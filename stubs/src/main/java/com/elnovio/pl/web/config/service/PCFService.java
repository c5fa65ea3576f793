// Stand-in for the platform's PCF service: the PCF files of the application, read and verified.
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.loader.PCFNodeMap;

public interface PCFService {
  /** The PCF files as node trees. */
  PCFNodeMap getPCFNodeMap();

  CompiledPCFMap getCompiledPCFMap();

  /** The configuration of the (first) top-level element of that id, or null when there is none. */
  PCFElementConfig getConfigById(String id);

  /** Checks every PCF file; each error is logged, and an exception counts them if there is any. */
  void verifyAll();
}
