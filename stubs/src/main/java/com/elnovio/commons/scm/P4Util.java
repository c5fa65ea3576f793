// Stands in for the platform's Perforce helper: opens a file for edit, or for add when it is new,
// with the version-control client `p4` on the PATH; a client that is missing or refuses throws.
package com.elnovio.commons.scm;

import gw.api.scm.ScmAdapterException;

import java.io.File;
import java.io.IOException;

public class P4Util {
  public P4Util() {
  }

  /** The upgrade tools pass a flag whose meaning their calls do not tell; files are opened the same way. */
  public P4Util(boolean flag) {
  }

  public void p4EditOrAdd(File file) throws ScmAdapterException {
    String[] command = {"p4", file.exists() ? "edit" : "add", file.getAbsolutePath()};
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes()).trim();
      if (process.waitFor() != 0) {
        throw new ScmAdapterException(String.join(" ", command) + " failed: " + output, null);
      }
    } catch (IOException e) {
      throw new ScmAdapterException(String.join(" ", command) + " failed: " + e.getMessage(), e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ScmAdapterException(String.join(" ", command) + " interrupted", e);
    }
  }
}
