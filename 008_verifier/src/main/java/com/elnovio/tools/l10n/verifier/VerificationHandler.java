/*
 * Callbacks through which L10NVerifier.verify reports progress and findings in phases: property
 * file reading and duplicates, displayKeyFilesLoaded, overload mismatches, per-file reading and
 * usage results, unused keys, and finally done with totals and elapsed seconds.
 */
package com.elnovio.tools.l10n.verifier;

import java.io.File;
import java.util.List;

public interface VerificationHandler {
  void duplicateKey(DisplayKey duplicate, File file);

  void displayKeyFilesLoaded(float time);

  void differentNumberOfArguments(String keyName, List<? extends DisplayKey> keys);

  void unusedDisplayKey(String keyName, List<? extends DisplayKey> displayKeys);

  void nonexistentDisplayKeyUsage(File file, DisplayKeyUsage usage);

  void indirectDisplayKeyUsage(File file, DisplayKeyUsage usage);

  void done(int dkChecked, int nonexistent, int unused, float time);

  void readingFile(File file);

  void usageFound(DisplayKeyUsage usage);

  void fewerNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration);

  void greaterNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration);
}
