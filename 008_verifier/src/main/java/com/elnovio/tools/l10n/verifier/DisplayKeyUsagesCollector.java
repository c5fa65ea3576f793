/*
 * Scanner handler that appends every reported usage to the public usages list in report order,
 * without checking names against any registry and ignoring importDeclared.
 */
package com.elnovio.tools.l10n.verifier;

import com.elnovio.tools.l10n.verifier.scanners.DisplayKeyScanner;
import com.elnovio.tools.l10n.verifier.scanners.DisplayKeyUsageImpl;

import java.util.ArrayList;
import java.util.List;

public class DisplayKeyUsagesCollector implements DisplayKeyScanner.Handler {
  public final List<DisplayKeyUsageImpl> usages = new ArrayList<DisplayKeyUsageImpl>();

  @Override
  public void check(boolean importDeclared, DisplayKeyUsageImpl usage) {
    usages.add(usage);
  }
}
