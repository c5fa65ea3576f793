/*
 * Classifies file paths into source kinds by testing them against glob PathMatchers built once per
 * constant. L10NVerifier uses the result to pick a scanner and to recognise display key property
 * files.
 */
package com.elnovio.tools.l10n.verifier;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Path globs per type. A pattern must match the whole path, so each config/ pattern is also
 * allowed any leading folders.
 */
public enum FileType {

  GOSU(globs("**.gs", "**.gsp", "**.gsx", "**.grs", "**.gr")),
  JAVA(globs("**.java")),
  GST(globs("**.gst")),
  PCF(globs("**.pcf", "{**/,}config/web/widgets/**.xml")),
  ENTITY_NAME(globs("**.en")),
  GENERIC_XML(globs("{**/,}config/resources/diff/**.xml")),
  WORKFLOW(globs("{**/,}config/workflow/**.xml")),
  DISPLAY_KEYS(globs("{**/,}config/locale/display{**}.properties"));

  /**
   * Each pattern is prefixed with glob: for the default file system; a type matches when any one
   * of its patterns does.
   */
  private static Set<PathMatcher> globs(String... patterns) {
    Set<PathMatcher> matchers = new HashSet<PathMatcher>(patterns.length);
    for (String pattern : patterns) {
      matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
    }
    return matchers;
  }

  private final Set<PathMatcher> pathMatchers;

  FileType(Set<PathMatcher> pathMatchers) {
    this.pathMatchers = pathMatchers;
  }

  /**
   * Tests types in declaration order, because EnumSet iterates that way, and returns the first hit
   * or null; for example, src/a/Foo.java yields JAVA.
   */
  public static FileType match(Path path, EnumSet<FileType> types) {
    for (FileType ft : types)
      for (PathMatcher pm : ft.pathMatchers)
        if (pm.matches(path)) return ft;
    return null;

  }

  public static FileType match(Path path) {
    return match(path, EnumSet.allOf(FileType.class));
  }


  public boolean matches(Path path) {
    for (PathMatcher pm : pathMatchers) {
      if (pm.matches(path)) return true;
    }
    return false;
  }
}
