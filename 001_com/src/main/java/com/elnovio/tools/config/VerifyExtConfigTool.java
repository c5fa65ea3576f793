/*
 * Scans the configuration module's files for external-property placeholders and prints a report of
 * the substitutions that would be made. runTool gathers the file set from the standard directory
 * patterns and asks each file's registered substitutor for its results, keeping only non-empty
 * results keyed by path. analyzeAndPrintResults folds those results into an AnalyzedResults, which
 * sums the counts, groups keys per path by category, and prints the sections in a fixed order.
 */
package com.elnovio.tools.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.PropertySubstitutor;
import com.elnovio.pl.external.configuration.SubstitutionResults;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.ConfigurationDigestCalculator;
import com.elnovio.pl.system.server.config.manager.DirectoryPattern;

import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class VerifyExtConfigTool{

    VerifyExtConfigTool() {
    }
  
    void runTool() {
        ExternalPropertySubstitutor substitutorApi = ExternalPropertySubstitutorImpl.getInstance();
        Map<Path, SubstitutionResults> resultsByFile = new HashMap<>();
        for (Path path : getAllConfigurationFiles()) {
            Optional<PropertySubstitutor> propertySubstitutorOptional =
                    substitutorApi.findRegisteredSubstitutorByPath(path);
            if (!propertySubstitutorOptional.isPresent()) {
                continue;
            }
            SubstitutionResults substitutionResults = substitutorApi.getSubstitutionResults(
                    path.toFile(), propertySubstitutorOptional.get());
            // Empty results are not stored, so such a file adds nothing to the substitution total,
            // the file count or any key list.
            if (!substitutionResults.isEmpty()) {
                resultsByFile.put(path, substitutionResults);
            }
        }
        analyzeAndPrintResults(resultsByFile);
    }

    /**
     * The print order is fixed: summary first, then illegal keys, then prohibited and no-value
     * keys, then ignored keys. Tests can pass a hand-built map here and skip file discovery.
     */
    @VisibleForTesting
    void analyzeAndPrintResults(Map<Path, SubstitutionResults> resultsByFile) {
        AnalyzedResults analyzedResults = AnalyzedResults.analyze(resultsByFile);
        analyzedResults.printGenericInfo();
        analyzedResults.printIllegalKeys();
        analyzedResults.printProblemKeys();
        analyzedResults.printIgnoredKeys();
    }

    /**
     * Resolves each standard directory pattern against the root of the configuration module and
     * unions the matching files. Because the result is a Set, a file matched by several patterns
     * is checked only once. HashSet iteration order is unspecified, so files are not visited in
     * any particular order.
     */
    private static Set<Path> getAllConfigurationFiles() {
        Path moduleRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot("configuration").toPath();
        Set<Path> filePathList = new HashSet<>();
        for (DirectoryPattern pattern : ConfigurationDigestCalculator.STANDARD_DIR_PATTERNS) {
            DirectoryPattern resolvedPattern = pattern.resolve(moduleRoot);
            filePathList.addAll(ConfigurationDigestCalculator.listAndFilterFiles(PLLoggerCategory.TOOLS, resolvedPattern));
        }
        return filePathList;
    }

    /**
     * Accumulates the per-file results: the two counters are sums, and each key category is a
     * multimap from file path to keys.
     */
    @VisibleForTesting
    static class AnalyzedResults {
        private int numberOfSubstitution;
        private int numberOfFilesModified;

        /**
         * The hash multimaps collapse duplicate keys within one path, while the ArrayList
         * multimaps keep duplicates and their order. As a result, the printed counts for illegal
         * and prohibited keys include repeats.
         */
        private Multimap<Path, String> problemKeysNoValue =
                HashMultimap.create();
        private Multimap<Path, String> problemKeysProhibited =
                ArrayListMultimap.create();
        private Multimap<Path, String> ignoredKeys =
                HashMultimap.create();
        private Multimap<Path, String> illegalKeys =
                ArrayListMultimap.create();

        static AnalyzedResults analyze(Map<Path, SubstitutionResults> results) {
            AnalyzedResults analyzedResults = new AnalyzedResults();
            results.forEach(
                    (path, result) -> {
                        // Every stored file's substitution count is added here, including a count
                        // of zero. A zero adds to the total but not to the modified-file count.
                        analyzedResults.addSubstitutionNumber(result.getNumberOfSubstitution());
                        if (!result.getIgnoredKeys().isEmpty()) {
                            analyzedResults.addIgnoredKeys(path, result.getIgnoredKeys());
                        }
                        if (!result.getIllegalKeys().isEmpty()) {
                            analyzedResults.addIllegalKeys(path, result.getIllegalKeys());
                        }
                        if (!result.getProblemKeysNoValue().isEmpty()) {
                            analyzedResults.addProblemKeysNoValue(path, result.getProblemKeysNoValue());
                        }
                        if (!result.getProblemKeysProhibited().isEmpty()) {
                            analyzedResults.addProblemKeysProhibited(path, result.getProblemKeysProhibited());
                        }
                    });
            return analyzedResults;
        }

        /**
         * The plugin warning comes before the summary, so the reader sees first when substitution
         * is unavailable. The counts are still printed because they come from the placeholders
         * found in the files.
         */
        public void printGenericInfo() {
            System.out.println("\n\n*******************************************\n");
            warnIfNoPlugin();

            System.out.println("Verification results: \n");
            System.out.println(MessageFormat.format("{0} key substitutions would occur in {1} files. \n", numberOfSubstitution, numberOfFilesModified));
        }

        /**
         * Any of three outcomes prints a notice: a null plugin, a PluginException, or any other
         * exception. None of them stops the run, and a plugin that loads normally prints nothing.
         */
        private void warnIfNoPlugin() {
            try {
                final ExternalConfigurationProviderPlugin plugin = (ExternalConfigurationProviderPlugin) PLDependencies.getPluginConfig().getPlugin(ExternalConfigurationProviderPlugin.class);
                if (plugin == null) {
                    System.out.println("ExternalConfigurationProviderPlugin is disabled, so no substitution will happen. " +
                            "Running tool against configuration files to check if there are any substitution placeholders.\n");
                }
            } catch (PluginException pe) {
                System.out.println("ExternalConfigurationProviderPlugin has not been found, so no substitution will happen. " +
                        "Running tool against configuration files to check if there are any substitution placeholders.\n");
            } catch (Exception e) {
                System.out.println("Unexpected problem occurred during ExternalConfigurationProviderPlugin loading, probably no substitution will happen." +
                        "Running tool against configuration files to check if there are any substitution placeholders.\n");
            }
        }

        public void printIgnoredKeys() {
            // Multimap size counts path-key pairs, so one key found in two files counts twice.
            String ignoredHeader = MessageFormat.format("{0} keys were intentionally skipped by the " + "substitutor:", ignoredKeys.size());
            printListIfNotEmpty(ignoredKeys, ignoredHeader);
        }

        public void printIllegalKeys() {
            String illegalHeader = MessageFormat.format("{0} keys contain illegal characters, which will cause server startup" + " to fail:", illegalKeys.size());
            printListIfNotEmpty(illegalKeys, illegalHeader);
        }

        public void printProblemKeys() {
            String prohibitedHeader = MessageFormat.format("{0} key substitution attempts are in" + " prohibited nodes:",
                    problemKeysProhibited.size());
            printListIfNotEmpty(problemKeysProhibited, prohibitedHeader);

            // On a multimap, values().size() equals size(), so this count is computed the same way
            // as the other headers.
            String noValueHeader = MessageFormat.format("{0} placeholders have no substitution values from" +
                                    " either a default or the external property file. \nThese placeholders will not be"
                                    + " changed, which might cause server startup to fail:",
                            problemKeysNoValue.values().size());
            printListIfNotEmpty(problemKeysNoValue, noValueHeader);
        }

        /**
         * An empty multimap prints nothing, not even its header, so a zero-count section never
         * appears. Otherwise each path is printed with its keys in the collection's default string
         * form, followed by a blank line.
         */
        private static void printListIfNotEmpty(Multimap<Path, String> multimap, String header) {
            if (!multimap.isEmpty()) {
                System.out.println(header);
                for (Map.Entry<Path, Collection<String>> entry : multimap.asMap().entrySet()) {
                    System.out.println(entry.getKey() + " - " + entry.getValue());
                }
                System.out.println();
            }
        }

        /**
         * These getters return the live multimaps rather than copies, so a caller that changes one
         * changes this object's state.
         */
        @VisibleForTesting
        Multimap<Path, String> getIllegalKeys() {
            return illegalKeys;
        }

        @VisibleForTesting
        int getNumberOfSubstitution() {
            return numberOfSubstitution;
        }

        @VisibleForTesting
        int getNumberOfFilesModified() {
            return numberOfFilesModified;
        }

        @VisibleForTesting
        Multimap<Path, String> getIgnoredKeys() {
            return ignoredKeys;
        }

        @VisibleForTesting
        Multimap<Path, String> getProblemKeysNoValue() {
            return problemKeysNoValue;
        }

        @VisibleForTesting
        Multimap<Path, String> getProblemKeysProhibited() {
            return problemKeysProhibited;
        }

        /**
         * A file counts as modified only when it had at least one substitution; for example, files
         * with 3 and 0 substitutions give a total of 3 in 1 file.
         */
        private void addSubstitutionNumber(int numberToAdd) {
             numberOfSubstitution += numberToAdd;
             if (numberToAdd > 0) {
                 numberOfFilesModified++;
             }
        }

        private void addProblemKeysNoValue(Path path, Set<String> problemKeys) {
             problemKeysNoValue.putAll(path, problemKeys);
        }

        private void addProblemKeysProhibited(Path path, List<String> problemKeys) {
            problemKeysProhibited.putAll(path, problemKeys);
        }

        private void addIgnoredKeys(Path path, Set<String> ignoredKeys) {
            this.ignoredKeys.putAll(path, ignoredKeys);
        }

        private void addIllegalKeys(Path path, List<String> illegalKeys) {
           this.illegalKeys.putAll(path, illegalKeys);
        }
    }
}
