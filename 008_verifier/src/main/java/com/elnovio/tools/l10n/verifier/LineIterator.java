/*
 * Adapts a Scanner to Guava's unmodifiable iterator, whose remove throws, and to an Iterable for
 * for-each loops.
 */
package com.elnovio.tools.l10n.verifier;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.Scanner;

/**
 * Yields the lines that a Scanner reads, without their line ends.
 */
public class LineIterator extends UnmodifiableIterator<String> {

  private final Scanner scanner;

  public LineIterator(Scanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public boolean hasNext() {
    return scanner.hasNextLine();
  }

  @Override
  public String next() {
    return scanner.nextLine();
  }

  public static Iterable<String> iterable(final Scanner scanner) {
    return new Iterable<String>() {
      @Override
      public Iterator<String> iterator() {
        // Every new iterator wraps the same scanner, so a second loop goes on from where the first
        // one stopped instead of starting over.
        return new LineIterator(scanner);
      }
    };
  }
}
