/*
 * Implements every VerificationHandler callback as a no-op, so a subclass overrides only the
 * events it needs, for example counting nonexistent usages while ignoring progress calls. The
 * interface declares no default methods, so any callback added to VerificationHandler also needs
 * an empty body here, or this class stops compiling.
 */
package com.elnovio.tools.l10n.verifier;

import java.io.File;
import java.util.List;

public class VerificationHandlerAdapter implements VerificationHandler {
  @Override
  public void duplicateKey(DisplayKey duplicate, File file) {

  }

  @Override
  public void displayKeyFilesLoaded(float time) {

  }

  @Override
  public void differentNumberOfArguments(String keyName, List<? extends DisplayKey> keys) {

  }

  @Override
  public void unusedDisplayKey(String keyName, List<? extends DisplayKey> displayKeys) {

  }

  @Override
  public void nonexistentDisplayKeyUsage(File file, DisplayKeyUsage usage) {

  }

  @Override
  public void indirectDisplayKeyUsage(File file, DisplayKeyUsage usage) {

  }

  @Override
  public void done(int dkChecked, int nonexistent, int unused, float time) {

  }

  @Override
  public void readingFile(File file) {

  }

  @Override
  public void usageFound(DisplayKeyUsage usage) {

  }

  @Override
  public void fewerNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration) {

  }

  @Override
  public void greaterNumberOfArgumentsInUsage(File usageFile, DisplayKeyUsage usage, DisplayKey declaration) {

  }
}
