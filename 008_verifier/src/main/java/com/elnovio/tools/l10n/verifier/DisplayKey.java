/*
 * Read-only view of one display key declaration and its position.
 */
package com.elnovio.tools.l10n.verifier;

import com.elnovio.tools.l10n.verifier.scanners.Location;

import java.io.File;
import java.util.List;

public interface DisplayKey {
  String getName();

  File getFile();

  Location getLocation();

  int getArgsNumber();

  List<String> getRefs();

}
