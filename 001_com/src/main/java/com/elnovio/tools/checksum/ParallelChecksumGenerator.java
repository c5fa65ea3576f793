/*
 * Computes a DirectoryFingerprint for each module directory on a fixed-size thread pool. The
 * constructor sizes every directory with DirectorySizer and orders them largest first, so the
 * biggest jobs start earliest. run submits one task per directory in that order, waits for the
 * pool and returns the fingerprints in the same size order, not in the order the directories were
 * given.
 */
package com.elnovio.tools.checksum;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.util.DirectoryFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFileFilter;

class ParallelChecksumGenerator {
  /**
   * Each directory paired with its estimated byte size, sorted once in the constructor.
   */
  private final List<Pair<TDirectory,Long>> _sortedDirs = new ArrayList<Pair<TDirectory,Long>>();
  private final int _numThreads;
  private TFileFilter _fileFilter;
  private TDirectoryFilter _dirFilter;

  ParallelChecksumGenerator(TDirectory moduleDirs[],  int numThreads, TFileFilter fileFilter, TDirectoryFilter dirFilter) {
    _numThreads = numThreads;
    _fileFilter = fileFilter;
    _dirFilter = dirFilter;
    // determine directory sizes
    for (TDirectory moduleDir : moduleDirs) {
      _sortedDirs.add(new Pair(moduleDir, new DirectorySizer(moduleDir).getSize()));
    }
    // sort directories by size, largest first
    Collections.sort(_sortedDirs, new Comparator<Pair<TDirectory,Long>>() {
                public int compare(Pair<TDirectory,Long> o1, Pair<TDirectory,Long> o2) {
                  // Subtracting o1 from o2 gives descending order: sizes 10 and 50 give a diff of
                  // 40, which is above 0, so the 50 sorts first.
                  long diff = o2.getSecond() - o1.getSecond();
                  if (diff < 0) return -1;
                  if (diff > 0) return 1;
                  return 0;
                }
              });
  }

  List<DirectoryFingerprint> run() {
    // A numThreads of zero or less makes newFixedThreadPool throw IllegalArgumentException.
    ExecutorService es = Executors.newFixedThreadPool(_numThreads);
    List<DirectoryFingerprint> checksums = new ArrayList<DirectoryFingerprint>();
    List<FutureTask<DirectoryFingerprint>> tasks = new ArrayList<FutureTask<DirectoryFingerprint>>();

    for (Pair<TDirectory,Long> dir : _sortedDirs) {
      FutureTask<DirectoryFingerprint> task = new FutureTask<DirectoryFingerprint>(new ChecksumGeneratorCallable(dir.getFirst()));
      es.submit(task);
      tasks.add(task);
    }
    // shutdown lets queued tasks finish but accepts no more. get below then returns each result or
    // throws that task's failure, which is wrapped in RuntimeException.
    es.shutdown();
    try {
      // wait up to 600 seconds for all tasks to complete
      es.awaitTermination(600, TimeUnit.SECONDS);
      // return the calculated checksums
      for (FutureTask<DirectoryFingerprint> task : tasks)
        checksums.add(task.get());
      return checksums;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  class ChecksumGeneratorCallable implements Callable<DirectoryFingerprint> {
    private final TDirectory _moduleDir;

    ChecksumGeneratorCallable(TDirectory moduleDir) {
      _moduleDir = moduleDir;
    }

    /**
     * Uses the file and directory filters held by the generator, so every module is fingerprinted
     * with the same exclusions.
     */
    public DirectoryFingerprint call() throws Exception {
      System.out.println("[" + _moduleDir.name() + "] : Calculating module checksum...");
      return new DirectoryFingerprint(_moduleDir, _fileFilter, _dirFilter);
    }
  }
}
