/*
 * Prints verification results to standard output, prefixing each line with "[L10N] ". Problem
 * callbacks write a message line followed by indented location lines from renderLocation, one per
 * involved usage or declaration. The static helpers are also called directly, as L10NVerifier.main
 * does for its start banner. msg and errmsg produce identical output.
 */
package com.elnovio.tools.l10n.verifier;

import com.elnovio.tools.l10n.verifier.scanners.Location;

import java.io.File;
import java.util.List;

public class ConsoleVerifierHandler implements VerificationHandler {
  /**
   * Prefix for location lines, so they read as nested under their message.
   */
  public static final String INSET = "    ";

  @Override
  public void duplicateKey(DisplayKey duplicate, File file) {
    reportError("Duplicate display key definition: " + duplicate.getName(), file, duplicate.getLocation());
  }

  @Override
  public void displayKeyFilesLoaded(float time) {
    // time is in seconds, and %.2f rounds it, so 1.234 prints as 1.23 sec.
    msg("Reading property files took: %.2f sec ", time);
  }

  @Override
  public void differentNumberOfArguments(String keyName, List<? extends DisplayKey> keys) {
    errmsg("Number of arguments doesn't match for overloaded display keys " + keyName);
    // Lists each declaration with its own argument count, so every conflicting definition is
    // shown.
    for (DisplayKey key : keys) {
      errmsg(INSET + key.getArgsNumber() + " args in " + renderLocation(key.getFile(), key.getLocation()));
    }
  }

  @Override
  public void unusedDisplayKey(String keyName, List<? extends DisplayKey> displayKeys) {
    errmsg("Unused display key " + keyName);
    for (DisplayKey displayKey : displayKeys) {
      errmsg(INSET + renderLocation(displayKey.getFile(), displayKey.getLocation()));
    }
  }

  @Override
  public void nonexistentDisplayKeyUsage(File file, DisplayKeyUsage usage) {
    reportError("Nonexistent display key usage: " + usage.getName(), file, usage.getNameLocation());
  }

  @Override
  public void indirectDisplayKeyUsage(File file, DisplayKeyUsage usage) {
    reportError("Unable to verify DisplayKey.get call", file, usage.getEntireLocation());
  }

  @Override
  public void done(int dkChecked, int nonexistent, int unused, float time) {
    msg("Checked references number: " + dkChecked);
    msg("Nonexistent display key usages: " + nonexistent);
    // This count can exceed the number of keys printed as unused, because it also includes keys
    // declared only in read-only files or matching an exception.
    msg("Unused display keys: " + unused);
    msg("Verification done. Took: %.2f sec ", time);
  }

  /**
   * Prints nothing, so the output holds only problems and totals.
   */
  @Override
  public void readingFile(File file) {
  }

  @Override
  public void usageFound(DisplayKeyUsage usage) {
  }

  @Override
  public void fewerNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration) {
    errmsg("Number of arguments passed is fewer than expected for " + usage.getName() +
            ". Expected: " + declaration.getArgsNumber() + " but was: " + usage.getArgsNumber());
    errmsg(INSET + renderLocation(usageFile, usage.getEntireLocation()));
    errmsg(INSET + renderLocation(declaration.getFile(), declaration.getLocation()));
  }

  @Override
  public void greaterNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration) {
    msg("Number of arguments passed is greater than expected for " + usage.getName() +
            ". Expected: " + declaration.getArgsNumber() + " but was: " + usage.getArgsNumber());
    msg(INSET + renderLocation(usageFile, usage.getEntireLocation()));
    msg(INSET + renderLocation(declaration.getFile(), declaration.getLocation()));
  }

  /**
   * Applies String.format first; the one-argument overload prints its text unformatted, so a
   * literal % there raises no format error.
   */
  public static void msg(String msg, Object... args) {
    msg(String.format(msg, args));
  }

  public static void msg(String msg) {
    System.out.println("[L10N] " + msg);
  }

  public static void errmsg(String msg) {
    System.out.println("[L10N] " + msg);
  }

  public static void reportError(String msg, File file, Location loc) {
    errmsg(msg);
    errmsg(INSET + renderLocation(file, loc));
  }

  public static String renderLocation(File file, Location loc) {
    return file + "[" + (loc.line + 1) + ":" + (loc.column + 1) + "]";
  }
}
