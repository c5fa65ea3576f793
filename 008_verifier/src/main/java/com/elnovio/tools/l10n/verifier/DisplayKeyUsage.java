/*
 * One scanned display key reference: its name, positions, argument count and complexity flag.
 */
package com.elnovio.tools.l10n.verifier;

import com.elnovio.tools.l10n.verifier.scanners.Location;

public interface DisplayKeyUsage {
  Location getNameLocation();

  Location getEntireLocation();

  int getArgsNumber();

  String getName();

  boolean isComplex();
}
