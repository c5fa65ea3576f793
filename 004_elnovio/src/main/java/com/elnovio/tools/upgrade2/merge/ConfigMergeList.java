/*
 * Builds one ConfigFileGraph per module-relative path by walking the modules of an active and a
 * new application configuration. It then applies automatic cleanups and turns each graph into a
 * MergeFileInfo with a status. compile must run first: it clears and refills the path-to-graph map
 * that doAutomatableChanges and getMergeFiles read. Each configuration is split into its base
 * modules and its one configuration module, which supplies the customer roles. Because
 * doAutomatableChanges can delete old customer files, calling it before getMergeFiles changes the
 * statuses reported.
 */
package com.elnovio.tools.upgrade2.merge;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.elnovio.commons.file.DirectoryTreeVisitor;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWCollections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class ConfigMergeList {
    private final String _appName;
    private final IAppConfig _activeAppConfig;
    private final IAppConfig _newAppConfig;
    private final String _excludePattern;
    private final Map<TPath, ConfigFileGraph> _configFileGraphs = new HashMap<TPath, ConfigFileGraph>();
    /**
     * Module-relative directories skipped while scanning, together with everything beneath them.
     */
    private final List<TPath> EXCLUDE_DIRS = GWCollections.list(
            TPath.parse("./classes"),
            TPath.parse("./src"),
            TPath.parse("./res"));
    
    
    public ConfigMergeList(String appName, IAppConfig activeAppConfig, IAppConfig newAppConfig, String excludePattern) {
        _appName = appName;
        _activeAppConfig = activeAppConfig;
        _newAppConfig = newAppConfig;
        _excludePattern = excludePattern;
    }
    
    
    /**
     * A module that does not exist is skipped. Only the module's top-level directories and their
     * trees are visited, so files lying directly in the module root are not recorded. The same
     * filter governs both the top-level listing and the descent.
     */
    private void processConfigFiles(final TDirectory module, final ConfigFile.Type configFileType) throws TIoException {
        if (module.exists()) {
            TDirectoryFilter dirFilter = createExclusionDirFilter(module);
            for (TDirectory dir : module.listDirs(dirFilter)) {
                dir.visit(new DirectoryTreeVisitor(dirFilter) {
                    protected void run(TFile file) throws TIoException {
                        // Passing the module's parent and name makes ConfigFile resolve back to
                        // this file. The path relative to the module becomes the graph key shared
                        // by the same file in every module.
                        ConfigFile configFile = new ConfigFile(module.parent(), module.name(), file.pathFrom(module), configFileType);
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
        // Clearing lets compile run again without mixing in a previous scan. Scan order decides
        // which base copy is visible: within each role, the first module returned by getModules
        // wins. Iterables.find throws NoSuchElementException if a configuration has no
        // configuration module.
        _configFileGraphs.clear();
        Predicate<TDirectory> isConfigurationModule = IAppConfig.IS_CONFIGURATION;
        Predicate<TDirectory> notConfigurationModule = Predicates.not(isConfigurationModule);
        Iterable<TDirectory> newBaseModules = Iterables.filter(_newAppConfig.getModules(), notConfigurationModule);
        Iterable<TDirectory> activeBaseModules = Iterables.filter(_activeAppConfig.getModules(), notConfigurationModule);
        TDirectory newConfigurationModule = Iterables.find(_newAppConfig.getModules(), isConfigurationModule);
        TDirectory activeConfigurationModule = Iterables.find(_activeAppConfig.getModules(), isConfigurationModule);
        
        UpgraderLogger.info("scanning files from newConfig, ignoring configuration module...");
        for (TDirectory newModule : newBaseModules) {
            processConfigFiles(newModule, ConfigFile.Type.NEW);
        }
        
        UpgraderLogger.info("scanning files from activeConfig, ignoring configuration module...");
        for (TDirectory activeModule : activeBaseModules) {
            processConfigFiles(activeModule, ConfigFile.Type.OLD);
        }
        
        UpgraderLogger.info("scanning files from newConfig configuration module...");
        processConfigFiles(newConfigurationModule, ConfigFile.Type.NEWCUST);
        
        UpgraderLogger.info("scanning files from activeConfig configuration module...");
        processConfigFiles(activeConfigurationModule, ConfigFile.Type.OLDCUST);
        
        return this;
    }
    
    
    public void doAutomatableChanges() {
        UpgraderLogger.info("Applying automatable changes...");
        for (ConfigFileGraph graph : _configFileGraphs.values()) {
            graph.doAutomatableChanges();
        }
    }
    
    public List<MergeFileInfo> getMergeFiles() throws IOException {
        
        // Counts are indexed by status ordinal, and every status is logged, including those with
        // zero files. The list order follows HashMap iteration and so is unspecified.
        int[] statusCounts = new int[MergeFileStatus.values().length];
        List<MergeFileInfo> mergeFiles = new ArrayList<MergeFileInfo>();
        MergeableDecider mergeableDecider = getMergeableDecider(_appName);
        
        for (ConfigFileGraph graph : _configFileGraphs.values()) {
            MergeFileInfo info = new MergeFileInfo(graph, mergeableDecider);
            mergeFiles.add(info);
            statusCounts[info.getStatus().ordinal()]++;
        }

        for (MergeFileStatus status : MergeFileStatus.values()) {
            UpgraderLogger.info("status " + status + " : " +statusCounts[status.ordinal()]);
        }
        return mergeFiles;
    }
    
    
    /**
     * Creates the graph on first use, so the result is never null.
     */
    private ConfigFileGraph getGraphForRelPath(TPath relPath) {
        ConfigFileGraph graph = _configFileGraphs.get(relPath);
        if (graph == null) {
            graph = new ConfigFileGraph();
            _configFileGraphs.put(relPath, graph);
        }
        return graph;
    }
    
    private TDirectoryFilter createExclusionDirFilter(final TDirectory module) {
        return new TDirectoryFilter() {
            // Worked case: a directory at ./src/gen is rejected as a child of ./src, as is ./src
            // itself.
            public boolean accept(TDirectory directory) {
                TPath relPath = directory.pathFrom(module);
                for (TPath excludedPath : EXCLUDE_DIRS) {
                    if (relPath.equals(excludedPath) ||
                        relPath.isChildOf(excludedPath)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
    
    private MergeableDecider getMergeableDecider(String appName) {
        try {
            Class<? extends MergeableDecider> clazz = MergeableDecider.class;
            String pkg = clazz.getPackage().getName();
            String name = clazz.getSimpleName();
            // Looks in the same package for an app-specific subclass named by the upper-cased app
            // name plus MergeableDecider: app name "abc" gives ABCMergeableDecider. asSubclass
            // throws ClassCastException if such a class exists but is not a MergeableDecider.
            try {
                clazz = Class.forName(pkg + "." + appName.toUpperCase() + name).asSubclass(MergeableDecider.class);
            } catch (ClassNotFoundException e) {
                // no specific subclass found, just use the base class
            }
            // The chosen class needs an accessible no-argument constructor, and instantiation
            // failures become runtime exceptions. The optional exclude pattern is a regular
            // expression that must match the whole Unix-style relative path for a file to be
            // unmergeable.
            MergeableDecider decider = clazz.newInstance();
            if (_excludePattern != null) {
                decider.addPatternToReject(_excludePattern);
            }
            return decider;
        } catch (InstantiationException e) {
            throw ExceptionUtil.convertToRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw ExceptionUtil.convertToRuntimeException(e);
        }
    }
    
}
