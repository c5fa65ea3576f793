/*
 * Walks the given root directories depth first and yields each file beneath them that is not a
 * directory; directories themselves are never returned. A stack holds one State per open directory
 * with an iterator over its children, and the field next holds the element to return, precomputed
 * by advance.
 */
package com.elnovio.tools.l10n.verifier;

import com.google.common.collect.UnmodifiableIterator;

import java.io.File;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class ResourceIterator extends UnmodifiableIterator<File> {

  private final Deque<State> stack = new LinkedList<State>();
  private File next;

  public ResourceIterator(Iterable<File> roots) {
    for (File root : roots) {
      if (root.exists() && root.isDirectory()) {
        stack.push(new State(root, Arrays.asList(root.listFiles()).iterator()));
      }
    }
    // Prefetches the first file so hasNext is correct before any call to next.
    advance();
  }

  public void advance() {
    next = null;
    State state = stack.peek();
    if (state == null) return;
    if (state.children.hasNext()) {
      File nextChild = state.children.next();
      if (nextChild.isDirectory()) {
        // Descends into the subdirectory at once, so its files come before the parent's remaining
        // children.
        stack.push(new State(nextChild, Arrays.asList(nextChild.listFiles()).iterator()));
        advance();
      }
      else {
        next = nextChild;
      }
    }
    else {
      // Pops a finished directory and resumes its parent.
      stack.poll();
      advance();
    }
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public File next() {
    // finally runs after the return value is taken, so the caller gets the current file and the
    // following one is prepared.
    try {
      return next;
    }
    finally {
      advance();
    }
  }

  class State {
    File dir;
    Iterator<File> children;
    boolean hasPom;
    boolean resourceDir;

    State(File dir, Iterator<File> children) {
      this.dir = dir;
      this.children = children;
    }
  }

  public static Iterable<File> iterable(final Iterable<File> roots) {
    return new Iterable<File>() {
      @Override
      public Iterator<File> iterator() {
        return new ResourceIterator(roots);
      }
    };
  }
}
