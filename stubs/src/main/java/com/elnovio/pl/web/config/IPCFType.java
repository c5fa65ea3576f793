// Stand-in for the platform's type of a PCF (pcf.<id>, see metadata.PCF2TypeLoader): read from the
// PCF files that hold the top-level elements of its id.
package com.elnovio.pl.web.config;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IFileBasedType;

public interface IPCFType extends IFileBasedType {
  /** The configuration of the PCF's (first) top-level element. */
  PCFElementConfig getConfig();

  /** The errors of the PCF's Gosu, or null; no Gosu of PCF files is compiled here, so null. */
  ParseResultsException getParseResultsException();
}
