/*
 * Builds one graph per module-relative file path, collecting that file's versions from four scans:
 * the non-configuration modules of the new and active installs (NEW, OLD), the new configuration
 * module (NEWCUST) and the active one (OLDCUST). compile() must run first: it clears and refills
 * the shared path-to-graph map that doAutomatableChanges() and getMergeFiles() read.
 * getMergeFiles() turns each graph into a MergeFileInfo, links preprocessed files to the info at
 * their target path, hides files found only in the new customer configuration, and logs per-status
 * counts. A per-application MergeableDecider, picked by class name in the constructor, rules on
 * mergeability and special paths.
 */
package com.elnovio.tools.upgrade2.merge;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.pl.file.DirectoryTreeVisitor;
import gw.pl.util.GWCollections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.zip.ZipFileSystem;

/**
 * Creates a list of file-level merge operations from a configuration graph.
 */
public class ConfigMergeList {

  private final IAppConfig _activeAppConfig;
  private final IAppConfig _newAppConfig;

  /**
   * Optional extra reject pattern handed to the decider; null adds none.
   */
  private final String _excludePattern;

  /**
   * One graph per relative path; getGraphForRelPath creates entries lazily, so the same path found
   * in several scans lands in one graph.
   */
  private final Map<TPath, ConfigFileGraph> _configFileGraphs = new HashMap<TPath, ConfigFileGraph>();

  private final MergeableDecider _mergeableDecider;
  /**
   * Directories from the decider; a file under one of them is flagged when that directory also
   * exists in the active configuration module.
   */
  private final Set<TPath> _singleDirs;

  /**
   * Top-level directories given in the same "./"-prefixed relative form as MODULE_EXCLUDE_DIRS.
   */
  public static final Set<TPath> EXCLUDE_FROM_COPY_DIRS = GWCollections.immutableSet(
      TPath.parse("./.idea"),
      TPath.parse("./build"),
      TPath.parse("./dist"),
      TPath.parse("./doc"),
      TPath.parse("./java-api"),
      TPath.parse("./tmp")
  );
  /**
   * Module-relative directories skipped while scanning; a directory is skipped if it equals an
   * entry or lies below it.
   */
  public static final Set<TPath> MODULE_EXCLUDE_DIRS = Collections.unmodifiableSet(new HashSet<TPath>(Arrays.asList(
      TPath.parse("./classes"),
      TPath.parse("./generated"),
      TPath.parse("./out"),
      TPath.parse("./src"),
      TPath.parse("./res"),
      TPath.parse("./target/classes")
  )));

  public ConfigMergeList(String appName, IAppConfig activeAppConfig, IAppConfig newAppConfig, String excludePattern) {
    _activeAppConfig = activeAppConfig;
    _newAppConfig = newAppConfig;
    _excludePattern = excludePattern;

    // Must come after _excludePattern is assigned, since getMergeableDecider reads it, and before
    // _singleDirs, which asks the decider.
    _mergeableDecider = getMergeableDecider(appName);
    _singleDirs = _mergeableDecider.getSingleDirs(_activeAppConfig);
  }

  /**
   * Walks every file in the module's accepted subdirectories and adds it, tagged with
   * configFileType, to the graph for its path relative to the module; a missing module is skipped
   * silently.
   */
  private void processConfigFiles(final TDirectory module, final ConfigFile.Type configFileType) throws TIoException {
    if (module.exists()) {
      TDirectoryFilter dirFilter = createExclusionDirFilter(module);

      // Only subdirectories passing the filter are walked, and the same filter is passed to the
      // visitor so nested excluded directories are pruned too.
      for (TDirectory dir : module.list(dirFilter).dirs()) {
        dir.visit(new DirectoryTreeVisitor(dirFilter) {
          protected void run(TFile file) throws TIoException {
            ConfigFile configFile = new ConfigFile(module.parent(), module.name(),
                file.pathFrom(module), configFileType);
            ConfigFileGraph graph = getGraphForRelPath(configFile.getRelativePath());
            if (graph != null) {
              graph.addConfigFile(configFile);
            }
          }
        });
      }
    }
  }

  public ConfigMergeList compile() throws TIoException {
    // Clearing makes compile() repeatable; each call rebuilds every graph from disk.
    _configFileGraphs.clear();

    // First, add n (new) to each graph
    final Predicate<TDirectory> isConfigurationModule = IAppConfig.IS_CONFIGURATION;
    Predicate<TDirectory> notConfigurationModule = Predicates.not(isConfigurationModule);

    Iterable<TDirectory> newBaseModules = Iterables.filter(_newAppConfig.getModules(), notConfigurationModule);
    Iterable<TDirectory> activeBaseModules = Iterables.filter(_activeAppConfig.getModules(), notConfigurationModule);

    // Guava's Iterables.find throws NoSuchElementException when nothing matches, so both
    // configurations must contain a configuration module.
    TDirectory newConfigurationModule = Iterables.find(_newAppConfig.getModules(), isConfigurationModule);
    TDirectory activeConfigurationModule = Iterables.find(_activeAppConfig.getModules(), isConfigurationModule);

    UpgraderLogger.info("scanning files from newConfig, ignoring configuration module...");
    for (TDirectory newModule : newBaseModules) {
      processConfigFiles(newModule, ConfigFile.Type.NEW);
    }
    processEmeraldBaseConfigFiles(_newAppConfig, ConfigFile.Type.NEW);
    // The active install's preprocessed directory is scanned as NEW, not OLD.
    processEmeraldPreProcessedBaseConfigFiles(_activeAppConfig, ConfigFile.Type.NEW);

    // Add o (old gw) info to each graph
    UpgraderLogger.info("scanning files from activeConfig, ignoring configuration module...");
    for (TDirectory activeModule : activeBaseModules) {
      processConfigFiles(activeModule, ConfigFile.Type.OLD);
    }
    processEmeraldBaseConfigFiles(_activeAppConfig, ConfigFile.Type.OLD);

    UpgraderLogger.info("scanning files from newConfig configuration module...");
    // Customer scans run after all base scans, so each graph already holds its base versions when
    // customer files are added.
    processConfigFiles(newConfigurationModule, ConfigFile.Type.NEWCUST);

    UpgraderLogger.info("scanning files from activeConfig configuration module...");
    processConfigFiles(activeConfigurationModule, ConfigFile.Type.OLDCUST);

    return this;
  }

  /**
   * Only for the matching platform codename: opens modules/base.zip as a zip file system and scans
   * its "/base" directory as a module; a missing zip only logs a warning. Throwables.propagate
   * rethrows IOException unchecked.
   */
  private void processEmeraldBaseConfigFiles(IAppConfig appConfig, ConfigFile.Type configType) {
    if (appConfig.getPlatformCodename().equals("Emerald")) {
      try {
        final TFile baseConfigZip = appConfig.getRoot().file("modules/base.zip");
        if (!baseConfigZip.exists()) {
          UpgraderLogger.warn("cannot find Emerald base configuration zip, this could indicate a problem...");
        } else {
          TFileFactory factory = new TFileFactory(new ZipFileSystem(baseConfigZip.toJavaFile()));
          TDirectory baseModule = factory.dir("/base");

          processConfigFiles(baseModule, configType);
        }
      } catch (IOException e) {
        throw Throwables.propagate(e);
      }
    }
  }

  /**
   * Scans the root's "preprocessed" directory as a module if present, otherwise only warns.
   */
  private void processEmeraldPreProcessedBaseConfigFiles(IAppConfig appConfig, ConfigFile.Type configType) {
    try {
      final TDirectory preprocessedDir = appConfig.getRoot().dir("preprocessed");

      if (!preprocessedDir.exists()) {
        UpgraderLogger.warn("Cannot find preprocessed directory. This is not an issue if you are upgrading from a version 8 product");
      } else {
        processConfigFiles(preprocessedDir, configType);
      }
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Acts on the graphs built by compile(); before that the map is empty and nothing happens.
   */
  public void doAutomatableChanges() {
    UpgraderLogger.info("Applying automatable changes...");
    for (ConfigFileGraph graph : _configFileGraphs.values()) {
      graph.doAutomatableChanges(_mergeableDecider);
    }
  }

  public List<MergeFileInfo> getMergeFiles() throws IOException {
    return getMergeFilesInternal().getFiles();
  }

  /**
   * Pairs the files shown for merging with the sorted paths of files that were hidden.
   */
  static class MergeFileListInfo {
    private final List<MergeFileInfo> _files;
    private final Collection<TPath> _ignoredPaths;

    public MergeFileListInfo(List<MergeFileInfo> files, Collection<TPath> ignoredPaths) {
      _files = files;
      _ignoredPaths = ignoredPaths;
    }

    public List<MergeFileInfo> getFiles() {
      return _files;
    }

    public Collection<TPath> getIgnoredPaths() {
      return _ignoredPaths;
    }
  }

  MergeFileListInfo getMergeFilesInternal() throws IOException {
    // Indexed by MergeFileStatus ordinal, one slot per status.
    int[] statusCounts = new int[MergeFileStatus.values().length];
    // The transformed view is copied into a HashMap so entries can be added below.
    Map<TPath, MergeFileInfo> mergeFilesMap =
        new HashMap<TPath, MergeFileInfo>(Maps.transformValues(_configFileGraphs,
            new Function<ConfigFileGraph, MergeFileInfo>() {
              @Override
              public MergeFileInfo apply(ConfigFileGraph graph) {
                return new MergeFileInfo(graph, _mergeableDecider);
              }
            }));

    // hook up the target info of preprocessed files based on the target relative path.
    // note we take a copy to avoid concurrent modification
    List<MergeFileInfo> mergeFiles = new ArrayList<MergeFileInfo>(mergeFilesMap.values());
    // Iterates a snapshot list because missing targets are put into mergeFilesMap inside the loop.
    for (MergeFileInfo info : mergeFiles) {
      if (info.isPreProcessed()) {
        MergeFileInfo targetInfo = mergeFilesMap.get(info.getTargetRelativePath());
        if (targetInfo == null) {
          // special target does not exist, so construct a MergeFileInfo for it
          ConfigFileGraph graph = getGraphForRelPath(info.getTargetRelativePath());
          targetInfo = new MergeFileInfo(graph, _mergeableDecider);
          // Storing the new target info means later preprocessed files with the same target share
          // it.
          mergeFilesMap.put(info.getTargetRelativePath(), targetInfo);
        }
        // Also copies the target's new customer file state and marks the target Unmergeable.
        info.setTargetInfo(targetInfo);
      }
    }
    // Counts below cover shown files only; hidden ones are just listed in the log.
    MergeFileListInfo mergeFileListInfo = splitFilesOnShownAndHidden(mergeFilesMap.values());
    if (!mergeFileListInfo.getIgnoredPaths().isEmpty()) {
      StringBuilder sb = new StringBuilder();
      sb.append("The following files were added in the target configuration outside of the upgrade process and will be ignored:");
      for (TPath path : mergeFileListInfo.getIgnoredPaths()) {
        sb.append(System.lineSeparator()).append(" - ").append(path);
      }
      UpgraderLogger.info(sb.toString());
    }
    for (MergeFileInfo info : mergeFileListInfo.getFiles()) {
      statusCounts[info.getStatus().ordinal()]++;
    }
    for (MergeFileStatus status : MergeFileStatus.values()) {
      UpgraderLogger.info("status " + status + " : " + statusCounts[status.ordinal()]);
    }
    return mergeFileListInfo;
  }

  /**
   * A file is hidden only if it is not Unmergeable, has a new customer file, and has no old base,
   * old customer or new base file. Example: a status NO_CHANGE file present only in NEWCUST is
   * hidden; the same file with an old base copy is kept.
   */
  private MergeFileListInfo splitFilesOnShownAndHidden(Collection<MergeFileInfo> allFiles) {
    // files that exist only in the new customer configuration are hidden
    Predicate<MergeFileInfo> keepPredicate = new Predicate<MergeFileInfo>() {
      @Override
      public boolean apply(MergeFileInfo info) {
        return
            info.getStatus() == MergeFileStatus.Unmergeable ||  // always keep Unmergeable
                info.getNewCustFile() == null ||
                info.getOldBaseFile() != null ||
                info.getOldCustFile() != null ||
                info.getNewBaseFile() != null;
      }
    };
    List<MergeFileInfo> keepFiles = FluentIterable.from(allFiles).filter(keepPredicate).toList();
    ImmutableSortedSet<TPath> set = FluentIterable.from(allFiles)
        .filter(Predicates.not(keepPredicate)).transform(new Function<MergeFileInfo, TPath>() {
          @Nullable
          @Override
          public TPath apply(MergeFileInfo info) {
            // Never null here: hidden files failed the keep test, which requires a new customer
            // file.
            return info.getNewCustFile().toPath();
          }
        }).toSortedSet(Ordering.natural());
    return new MergeFileListInfo(keepFiles, set);
  }

  /**
   * Returns the existing graph or creates one, computing the single-dir flag once at creation;
   * never returns null.
   */
  private ConfigFileGraph getGraphForRelPath(TPath relPath) {
    ConfigFileGraph graph = _configFileGraphs.get(relPath);
    if (graph == null) {
      boolean insideOverriddenSingleDir = isInsideOverriddenSingleDir(relPath);
      graph = new ConfigFileGraph(insideOverriddenSingleDir);
      _configFileGraphs.put(relPath, graph);
    }
    return graph;
  }

  private boolean isInsideOverriddenSingleDir(TPath relPath) {
    TPath singleDirParent = getSingleDirParent(relPath);
    if (singleDirParent == null) {
      return false;
    }
    TDirectory oldConfigDir = Iterables.find(_activeAppConfig.getModules(), IAppConfig.IS_CONFIGURATION);
    // True only when the nearest enclosing single dir also exists inside the active configuration
    // module.
    return oldConfigDir != null && oldConfigDir.dir(singleDirParent).exists();
  }

  /**
   * Checks the path and then each ancestor, nearest first. Example: for a/b/c.xml it tries
   * a/b/c.xml, a/b, a, stopping at the first one in _singleDirs; null if none matches.
   */
  private TPath getSingleDirParent(TPath relPath) {
    while (relPath != null) {
      if (_singleDirs.contains(relPath)) {
        return relPath;
      }
      relPath = relPath.parent();
    }
    return null;
  }

  /**
   * Paths are taken relative to the module, so the "./" entries match its top-level directories.
   * Example: ./target/classes/x is rejected, ./target is accepted.
   */
  private TDirectoryFilter createExclusionDirFilter(final TDirectory module) {
    return new TDirectoryFilter() {
      @Override
      public boolean accept(TDirectory directory) {
        TPath relPath = directory.pathFrom(module);

        for (TPath excludedPath : MODULE_EXCLUDE_DIRS) {
          if (relPath.equals(excludedPath) || relPath.isChildOf(excludedPath)) {
            return false;
          }
        }
        return true;
      }
    };
  }

  /**
   * Looks for a subclass named package + "." + upper-cased appName + "MergeableDecider" (appName
   * "pc" gives PCMergeableDecider in this package) and falls back to the base class if it is
   * absent.
   */
  private MergeableDecider getMergeableDecider(String appName) {
    try {
      Class<? extends MergeableDecider> clazz = MergeableDecider.class;
      String pkg = clazz.getPackage().getName();
      String name = clazz.getSimpleName();

      try {
        clazz = Class.forName(pkg + "." + appName.toUpperCase() + name).asSubclass(MergeableDecider.class);
      } catch (ClassNotFoundException e) {
        // this is ok
      }
      // newInstance needs a public no-argument constructor; instantiation failures are rethrown
      // unchecked.
      MergeableDecider decider = clazz.newInstance();
      if (_excludePattern != null) {
        decider.addPatternToReject(_excludePattern);
      }
      return decider;
    } catch (InstantiationException | IllegalAccessException e) {
      throw Throwables.propagate(e);
    }
  }

}
