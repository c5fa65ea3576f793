/*
 * Builds a properties file of localizations for one target language, split into entries still in
 * the default language and entries already translated. Three collectors feed the two shared
 * SortedProperties maps in turn: display keys from the loaded languages, typekey names and
 * descriptions from every typelist, and step names from workflow XML files. exportL10Ns runs the
 * collectors and then writes the untranslated map followed by the translated one into a single
 * file under the destination directory. The maps are never cleared, so a second export on the same
 * instance also writes everything the first run collected.
 */
package com.elnovio.tools.locale;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.TypeKeyLocalizationCache;
import com.elnovio.commons.entity.type2.TypelistTypeFactory;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKeyValue;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.locale.LanguagesImpl;
import com.elnovio.pl.system.workflow.config.StepLocalizationNode;
import com.elnovio.pl.system.workflow.config.StepNode;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.tools.locale.properties.SortedProperties;

import gw.api.util.LocaleUtil;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.file.FileBlock;
import gw.util.StreamUtil;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nullable;

public class L10NExporter {
    private String exportFile;

    private File destDir;


    private String targetLanguageCode;

    private String defaultLanguageCode;

    /**
     * Target-language values, keyed by display key, typekey or workflow step code; written as the
     * second section.
     */
    private Properties alreadyTranslated;

    /**
     * Default-language values for keys with no target-language value; written first. A key put
     * again by a later collector overwrites the earlier value.
     */
    private Properties notYetTranslated;

    /**
     * exportL10Ns refuses to run while this is null.
     */
    private GWLanguage targetLanguage;

    private GWLanguage defaultLanguage;

    /**
     * Convenience constructor that writes display.properties into the current working directory.
     */
    public L10NExporter(String languageCode) {
        this(languageCode, "display.properties", new File("."));
    }

    /**
     * The default language is resolved from LocaleUtil at construction time. Both codes are parsed
     * into GWLanguage values for typekey lookups, and the raw codes are kept for display key and
     * workflow lookups, which are keyed by string.
     */
    public L10NExporter(String languageCode, String file, File destDir){
        targetLanguageCode = languageCode;
        defaultLanguageCode = LocaleUtil.getDefaultLanguage().getCode();
        this.destDir = destDir;

        // A null file name, as when the export tool's optional exportFile option is omitted, falls
        // back to display.properties.
        if (file == null){
            file = "display.properties";
        }
        exportFile = file;
        defaultLanguage = GWLanguage.parseLocaleCode(defaultLanguageCode);
        targetLanguage = GWLanguage.parseLocaleCode(targetLanguageCode);
        alreadyTranslated = new SortedProperties();
        notYetTranslated = new SortedProperties();
    }

    /**
     * Export untranslated l10ns into the export file in the destination directory. The export file contains 2 sections:
     * untranslated properties in the default language; and translated properties in the export language.
     */
    public void exportL10Ns(){
        // The exception is thrown before anything is collected or written, so no file is created.
        if (targetLanguage == null){
            throw new NullPointerException("Target Language Not Found");
        }
        // A key produced by more than one collector keeps the value from the last one in each map.
        // A key can also land in both maps if one source has a translation and another does not.
        populateDisplayKeys();
        populateTypeKeys();
        populateWorkflows();
        File exportFileFile = new File(destDir, exportFile);
        // The first write truncates the file, and the second opens it in append mode. Reordering
        // or dropping the append flag would lose the untranslated section. An IOException is
        // rethrown unchecked, so the export fails instead of returning normally.
        try(Writer fw = StreamUtil.getOutputStreamWriter(new FileOutputStream(exportFileFile))){
            notYetTranslated.store(fw, "untranslated keys");
        } catch (IOException e){
            throw new RuntimeException(e);
        }

        try(Writer fw = StreamUtil.getOutputStreamWriter(new FileOutputStream(exportFileFile, true))){
            alreadyTranslated.store(fw, "already translated");
            fw.append('\n');
            fw.append('\n');
            fw.flush();
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares the default and target display key tables by key. Keys present only in the default
     * table go to notYetTranslated with their default values, and every target entry whose key is
     * not in that set goes to alreadyTranslated. For example, default keys {A, B, C} and target
     * keys {A, D} give untranslated B and C, and translated A and D.
     */
    private void populateDisplayKeys(){
        Languages languages = PLDependencies.getLanguages();
        // The cast requires the registered Languages to be a LanguagesImpl, which exposes the
        // per-locale map; any other implementation raises ClassCastException.
        LanguagesImpl impl = (LanguagesImpl) languages;
        Map<String, Map<String, DisplayKeyValue>> value = impl.getPropertiesByLocaleMap();

        // The default-language table must exist because keySet is called on it directly. A missing
        // target table is treated as empty, so every default key counts as untranslated.
        Map<String, DisplayKeyValue> defaultLanguageMap = value.get(defaultLanguageCode);
        final Optional<Map<String, DisplayKeyValue>> targetOption = Optional.fromNullable(value.get(targetLanguageCode));
        Map<String, DisplayKeyValue> targetLanguageMap = null;
        Set<String> defaultDisplayKeyCodeSet = defaultLanguageMap.keySet();
        if (targetOption.isPresent()){
            targetLanguageMap = targetOption.get();
        } else {
            targetLanguageMap = Collections.emptyMap();
        }
        Set<String> targetDisplayKeyCodeSet = targetLanguageMap.keySet();
        Sets.SetView<String> onlyInDefault = Sets.difference(defaultDisplayKeyCodeSet, targetDisplayKeyCodeSet);
        // Sets.difference returns a live view; the immutable copy fixes its contents before the
        // predicates below read it.
        final Set<String> set = onlyInDefault.immutableCopy();
        Sets.SetView<String> notInDefault = Sets.difference(targetDisplayKeyCodeSet, defaultDisplayKeyCodeSet);
        final Set<String> nonDefault = notInDefault.immutableCopy();

        // Maps.filterKeys returns a view backed by the source map; its entries are copied into the
        // properties when putAll runs below.
        Map<String,DisplayKeyValue> untranslatedKeys = Maps.filterKeys(defaultLanguageMap, new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String input) {
                return set.contains(input);
            }
        });

        Map<String, DisplayKeyValue> translatedKeys = Maps.filterKeys(targetLanguageMap, new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String input) {
                return !set.contains(input);
            }
        });

        alreadyTranslated.putAll(translatedKeys);
        notYetTranslated.putAll(untranslatedKeys);
    }

    /**
     * For each typekey of each typelist, emits two entries, one for its name and one for its
     * description. If the localization cache has a value for the target language, that value goes
     * to alreadyTranslated. A missing cache map, or a map without the target language, puts the
     * default-language name or description into notYetTranslated instead.
     */
    private void populateTypeKeys() {
        TypeKeyLocalizationCache cache = TypelistTypeFactory.getTypeKeyLocalizationCache();
        List<ITypeList> typelists = getTypeLists();
        for(ITypeList typelist: typelists){
            String typelistName = typelist.getRelativeName();
            List<TypeKey> typekeys = typelist.getTypeKeys(true);
            for(TypeKey key: typekeys){
                String code = key.getCode();
                String defaultName = key.getDisplayName(defaultLanguage);
                String defaultDescription = key.getDescription(defaultLanguage);
                // For typelist Foo and code bar these keys are TypeKey.Foo.bar and
                // TypeKeyDescription.Foo.bar.
                String nameKey = constructTypeListCode(typelistName, code, false);
                String descriptionKey = constructTypeListCode(typelistName, code, true);

                // A null from the cache becomes an absent Optional, which sends the key to the
                // untranslated branch.
                Optional<Map<GWLanguage,String>> nameMap = Optional.fromNullable(cache.getNames(typelist,code));
                Optional<Map<GWLanguage,String>> descriptionMap = Optional.fromNullable(cache.getDescriptions(typelist, code));
                if (nameMap.isPresent()){
                    Optional<String> targetNameOption = Optional.fromNullable(nameMap.get().get(targetLanguage));
                    if (targetNameOption.isPresent()){
                        alreadyTranslated.put(nameKey, targetNameOption.get());
                    } else {
                        notYetTranslated.put(nameKey, defaultName);
                    }
                } else {
                    notYetTranslated.put(nameKey, defaultName);
                }

                if (descriptionMap.isPresent()){
                    Optional<String> targetDescriptionOption = Optional.fromNullable(descriptionMap.get().get(targetLanguage));
                    if (targetDescriptionOption.isPresent()){
                        alreadyTranslated.put(descriptionKey, targetDescriptionOption.get());
                    } else {
                        notYetTranslated.put(descriptionKey, defaultDescription);
                    }
                } else {
                    notYetTranslated.put(descriptionKey, defaultDescription);
                }

            }
        }
    }

    /**
     * Parses each .xml file in the workflow configuration directory and emits one entry per step.
     * The step's target-language localization name, if present, goes to alreadyTranslated.
     * Otherwise the default-language localization name goes to notYetTranslated, or the step id
     * when that is also absent.
     */
    private void populateWorkflows(){
        VirtualDirectory vDir = PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir();
        vDir.eachFile(new FileBlock(){
            @Override
            public void run(File file) {
                WorkflowNode wfNode = parseWorkflowFile(file);
                String workflowName = wfNode.getSubType();
                String workflowVersion = wfNode.getVersionString();
                List<? extends StepNode> stepList = wfNode.getAllSteps();
                for (StepNode stepNode : stepList) {
                    String id = stepNode.getId();
                    String defaultDesc = stepNode.getDesc();
                    Optional<StepLocalizationNode> defaultLocNode =
                            Optional.fromNullable(stepNode.getLocalization(defaultLanguageCode));
                    Optional<StepLocalizationNode> targetLocNode =
                            Optional.fromNullable(
                                    stepNode.getLocalization(targetLanguageCode));
                    String realDefault;
                    // For example, a step with id Review and no default localization is exported
                    // with the value Review.
                    if (defaultLocNode.isPresent()){
                        realDefault = defaultLocNode.get().getName();
                    } else {
                        realDefault = id;
                    }
                    String workflowCode = constructWorkflowCode(workflowName, id, workflowVersion);
                    if (targetLocNode.isPresent()){
                        String locName = targetLocNode.get().getName();
                        alreadyTranslated.put(workflowCode, locName);
                    } else {
                        notYetTranslated.put(workflowCode, realDefault);
                    }
                }
            }
        }, new FileFilter(){
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".xml");
            }
        });

    }

    /**
     * Resolves each name reported by the metadata loader into its typelist type through the
     * typelist factory, in the iteration order of the name set.
     */
    private List<ITypeList> getTypeLists(){
        Set<String> typeListNames = MetadataLoader.getInstance().getTypelistNames();
        List<ITypeList> typeLists = new ArrayList<ITypeList>();
        Iterator<String> typeListIterator = typeListNames.iterator();
        while (typeListIterator.hasNext()){
            String typeListName = typeListIterator.next();
            typeLists.add(MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(typeListName));
        }
        return typeLists;
    }

    /**
     * Builds the property key for a typekey from the prefix TypeKey for names or
     * TypeKeyDescription for descriptions, then the typelist name and the code. The escapes are
     * ordinary periods.
     */
    private String constructTypeListCode(String typeListName, String code, boolean desc){
        StringBuilder sb = new StringBuilder();
        if (desc){
            sb.append("TypeKeyDescription");
        } else {
            sb.append("TypeKey");
        }
        sb.append("\u002E").append(typeListName).append("\u002E").append(code);

        return sb.toString();
    }

    /**
     * The node factory is set to look up node classes in the workflow config package with the
     * suffix Node, and the parsed root is cast to WorkflowNode. A file whose root is not a
     * workflow fails with ClassCastException. The source file is recorded on the returned node.
     */
    private WorkflowNode parseWorkflowFile(File configFile) {
        ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(
                new String[]{"com.elnovio.pl.system.workflow.config"});
        nodeFactory.setClassSuffix("Node");
        PLXMLParser p = new PLXMLParser(nodeFactory);
        WorkflowNode process = (WorkflowNode) (Object) p.parseFile(configFile);
        process.setSourceFile(configFile);
        return process;
    }

    /**
     * Builds the key Workflow.<name>, a U+2024 separator, then <version>.<step>.Step; only the
     * separator between name and version differs from the ASCII periods used elsewhere. For
     * workflow Claim, version 1 and step Start, the key is Workflow.Claim, that separator, then
     * 1.Start.Step.
     */
    private String constructWorkflowCode(String workflowName, String stepName, String version){
        StringBuffer sb = new StringBuffer();

        sb.append("Workflow.")
                .append(workflowName)
                .append('\u2024')
                .append(version)
                .append(".")
                .append(stepName)
                .append(".")
                .append("Step");

        return sb.toString();
    }
}
