package com.elnovio.tools.upgrade2.diamond;

import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.modules.file.LocalizedMultiDirectory;
import com.elnovio.modules.file.MultiFileBlock;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.tools.locale.module.change.PropertyMergeResult;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.CaseInsensitiveStringDelegate;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.PropertiesMerger;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve.ResolveAction;
import com.elnovio.tools.locale.properties.SortedProperties;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

/**
 * Manage Display Key upgrade from Schema 7 to 8
 * 
 */
public class DisplayKeyUpgradeStep extends ConfigUpgraderStep

{
  /**
   * Used both under each module directory and as the path prefix inside the preprocessed
   * directory.
   */
  public static final String CONFIG_LOCALE_DIRNAME = "config/locale";

  /**
   * Only these exact, case-sensitive file names are loaded, both from the V7 modules and from the
   * V8 locale directories. Any other file in a locale folder is ignored.
   */
  private static final Set<String> ACCEPTED_FILE_NAMES =
      ImmutableSet.of("display.properties", "gosu.display.properties",
          "studio.display.properties", "productmodel.display.properties", "typelist.properties");

  /**
   * Customer keys (file/locale/Properties)
   */
  private Map<String /* File Name */, Map<String /*
                                                  * localeCode
                                                  */ , Properties>> _7CustomerDisplayKeysMap =
      new HashMap<String, Map<String, Properties>>();

  /**
   * Base keys (file/locale/Properties)
   */
  private Map<String, Map<String, Properties>> _7BaseDisplayKeysMap =
      new HashMap<String, Map<String, Properties>>();

  private Map<String, Map<String, Properties>> _8BaseDisplayKeysMap =
      new HashMap<String, Map<String, Properties>>();

  /** Base keys INSENSITIVE (file/locale/Properties) */
  private Map<String, Map<String, Properties>> _7BaseDisplayKeysMapInsensitive =
      new HashMap<String, Map<String, Properties>>();

  /**
   * Customer keys from /config/locale only To be used to detect case sensitivity issues using v7 and v8 display keys.
   */
  private Map<String, Map<String, Properties>> _7CustomerConfigurationDisplayKeysMapInsensitive =
      new HashMap<String, Map<String, Properties>>();

  /** Custom keys INSENSITIVE (file/locale/Properties) */
  private Map<String, Map<String, Properties>> _7CustomerDisplayKeysMapInsensitive =
      new HashMap<String, Map<String, Properties>>();

  /** V8 Base keys INSENSITIVE (file/locale/Properties) */
  private Map<String, Map<String, Properties>> _8BaseDisplayKeysMapInsensitive =
      new HashMap<String, Map<String, Properties>>();

  /** Aligned Customer keys -- V8 key names (file/locale/Properties) */
  private Map<String, Map<String, Properties>> _mergeResultNewAligned =
      new HashMap<String, Map<String, Properties>>();

  /** Aligned Customer keys -- V7 key names (file/locale/Properties) */
  private Map<String, Map<String, Properties>> _mergeResultOldAligned =
      new HashMap<String, Map<String, Properties>>();

  /** Test mode (i.e., no writing of merged files) */
  private boolean _testOnly = false;

  /** Temporary 'configuration' module directory used to write the display keys. */
  private IDirectory _tmpConfigurationModuleDir = null;

  /** V8 display keys to be used during testing of the step. */
  private IFile[] _8DisplayKeyFiles = null;

  /***
   * Non-test constructor. V8 display keys are loaded from the locale directories.
   */
  public DisplayKeyUpgradeStep()
  {
    this._testOnly = false;
  }

  /*****
   * Constructor for testing only. The V8 display keys are passed directly with this constructor.
   * 
   * @param version8DisplayKeyFiles Files containing the V8 display keys
   */
  public DisplayKeyUpgradeStep(IFile[] version8DisplayKeyFiles)
  {
    this._testOnly = true;
    // The array is copied, so later changes to the caller's array do not change which files are
    // loaded. The array must not be null.
    this._8DisplayKeyFiles = Arrays.copyOf(version8DisplayKeyFiles, version8DisplayKeyFiles.length);
  }

  /**
   * The implementation method of the upgrade step: collecting the Display keys of the module
   * 
   * @throws Exception
   */
  @Override
  public void executeOnModule(TDirectory diamondModule) throws Exception
  {
    // Collects the customer keys from the configuration
    loadPropertiesForModule(diamondModule);
  }

  /**
   * Convert the given Property to a CaseInsensitiveStringDelegate keys and value into a {@link ValueHolder}
   * 
   * @param prop Property to convert
   * @return new Properties instance with CaseInsensitiveStringDelegate as key and ValueHolder as value
   */
  private Properties convertPropertiesToCaseInsensitive(Properties prop)
  {
    // Keys become CaseInsensitiveStringDelegate instances and values become ValueHolder instances.
    // Only maps built this way may be passed as the left/right arguments of
    // detectConflictsInProperties.
    Properties caseInsensitiveProperties = new SortedProperties();

    for (Map.Entry<Object, Object> entrySet : prop.entrySet())
    {
      String propKey = (String) entrySet.getKey();
      // The holder keeps the key exactly as written. This is needed because the map key is the
      // delegate, and conflict detection compares the two spellings.
      ValueHolder<String, String> holder = new ValueHolder<String, String>(propKey, (String) entrySet.getValue());
      caseInsensitiveProperties.put(new CaseInsensitiveStringDelegate(propKey), holder);
    }

    return caseInsensitiveProperties;
  }

  /**
   * Load display keys from each module and add them to the given 'pool' maps.
   * 
   * @param moduleDirectory TCotta directory for the diamond module to be loaded.
   * @throws IOException
   */
  private void loadPropertiesForModule(TDirectory moduleDirectory) throws IOException
  {
    // Get the location config locale directory
    TDirectory directory = moduleDirectory.dir(CONFIG_LOCALE_DIRNAME);

    // Store the temp 'configuration' module tcotta dir, needed to write out displaykeys file
    if ("configuration".equals(moduleDirectory.name()))
    {
      // The configuration directory is recorded before the config/locale existence check. This way
      // it is set even when that module has no locale files. afterStep needs it whenever any merge
      // runs, including in test mode, to derive the preprocessed directory.
      _tmpConfigurationModuleDir = IResourceUtil.toIDirectory(moduleDirectory.toJavaFile());
    }

    // If the location does not exist, skip it by returning.
    if (!directory.exists())
    {
      // A module without config/locale contributes no keys.
      return;
    }

    // Get all the sub-directories (one per locale) from the /config/locale.
    List<TDirectory> dirs = moduleDirectory.dir(CONFIG_LOCALE_DIRNAME).list().dirs();

    // Iterate over the list of locale subfolders.
    for (TDirectory dir : dirs)
    {
      // Grab the accepted display key files
      List<TFile> files = dir.list(new TFileFilter()
      {
        @Override
        public boolean accept(TFile tFile)
        {
          return ACCEPTED_FILE_NAMES.contains(tFile.name());
        }
      }).files();

      // Grab each file, load the Property keys and values by locale.
      for (TFile file : files)
      {
        // The locale code is the name of the subfolder. For example,
        // config/locale/en_US/display.properties gives locale "en_US" and file
        // "display.properties".
        String localeCode = dir.name();
        String filename = file.name();

        UpgraderLogger.info("Loading Properties File: " + file.path());

        // Properties to store raw customer keys
        Properties prop = new SortedProperties();

        try (Reader reader = FileUtil.getFileReader(file))
        {
          // This operation can throw IOException
          prop.load(reader);
        }

        // Wrap keys case-insensitively and store the original key and value in the value.
        Properties insensitiveProp = convertPropertiesToCaseInsensitive(prop);

        // Add raw keys and insensitive keys to appropriate maps.
        if ("configuration".equals(moduleDirectory.name()))
        {
          // Keys from the configuration module go only to the customer-configuration map. Keys
          // from every other module go to the base maps. Both kinds are also added to the customer
          // maps below, so _7CustomerDisplayKeysMap is the union of base and configuration keys.
          addPropertiesToMap(filename, localeCode, _7CustomerConfigurationDisplayKeysMapInsensitive, insensitiveProp);
        }
        else
        {
          addPropertiesToMap(filename, localeCode, _7BaseDisplayKeysMap, prop);
          addPropertiesToMap(filename, localeCode, _7BaseDisplayKeysMapInsensitive, insensitiveProp);
        }

        // Because putAll overwrites, a key loaded from a later module replaces the same key from
        // an earlier one. The module order follows isProcessModulesInReverse.
        addPropertiesToMap(filename, localeCode, _7CustomerDisplayKeysMap, prop);
        addPropertiesToMap(filename, localeCode, _7CustomerDisplayKeysMapInsensitive, insensitiveProp);
      }
    }
  }

  /**
   * Add the display keys to the given map
   * 
   * @param filename Filename = key for locale map
   * @param localeCode Locale code = key for Properties
   * @param map Display keys by file name and locale code
   * @param prop Properties to be added to the map
   */
  private void addPropertiesToMap(String filename,
                                  String localeCode,
                                  Map<String, Map<String, Properties>> map,
                                  Properties prop)
  {
    // Nested maps are created on first use. Calling this with empty Properties still creates the
    // file/locale entries.
    Map<String, Properties> localeCodeMap = map.get(filename);

    if (localeCodeMap == null)
    {
      localeCodeMap = new HashMap<String, Properties>();
      map.put(filename, localeCodeMap);
    }

    Properties currentProp = localeCodeMap.get(localeCode);

    if (currentProp == null)
    {
      currentProp = new SortedProperties();
      localeCodeMap.put(localeCode, currentProp);
    }

    // Merge the Properties instance (override existing keys if needed)
    currentProp.putAll(prop);
  }

  /**
   * Load the display keys from the 8DisplayKeyFiles internal field.
   * 
   * @throws IOException
   * @see #DisplayKeyUpgradeStep(IFile[])
   */
  private void loadEmeraldDisplayKeysForTest() throws IOException
  {
    for (IFile file : this._8DisplayKeyFiles)
    {
      // Every test file is treated as en_US display.properties. Several files therefore merge into
      // one set, where later files override earlier ones.
      String filename = "display.properties";
      String localeCode = "en_US";

      // IFiles purely for test, so do not need to use File Utils
      try (Reader isr = StreamUtil.getInputStreamReader(file.openInputStream()))
      {
        Properties moduleEmeraldKeys = new SortedProperties();
        moduleEmeraldKeys.load(isr);
        Properties moduleEmeraldKeysInsensitive = convertPropertiesToCaseInsensitive(moduleEmeraldKeys);

        addPropertiesToMap(filename, localeCode, _8BaseDisplayKeysMap, moduleEmeraldKeys);
        addPropertiesToMap(filename, localeCode, _8BaseDisplayKeysMapInsensitive, moduleEmeraldKeysInsensitive);
        UpgraderLogger.info("Loaded " + moduleEmeraldKeys.size() + " display keys from target system at " + file);
      }
      catch (IOException e)
      {
        throw new UpgradeException("Cannot load: " + file.getPath());
      }
    }
  }

  /**
   * Loads the V8 'emerald' display keys from the locale directories into memory
   * 
   * @throws IOException
   */
  private void loadEmeraldDisplayKeys() throws IOException
  {
    // Get the LocalizedDirectoryList and iterate of the given list of files.
    LocalizedMultiDirectory localeDirs = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
    // Each callback list is reversed before loading because addPropertiesToMap lets later entries
    // overwrite earlier ones. After reversing, the file that came first in the original list is
    // loaded last and wins for any key it shares with the others.
    localeDirs.eachFile(new MultiFileBlock()
    {
      @Override
      public void run(List<File> files)
      {
        // Reverse the order in which the files are loaded
        Collections.reverse(files);

        // Iterate of the given list of files.
        for (File file : files)
        {
          if (ACCEPTED_FILE_NAMES.contains(file.getName()))
          {
            String filename = file.getName();
            // The locale code comes from the parent folder name, as in loadPropertiesForModule.
            String localeCode = file.getParentFile().getName();

            try (Reader reader = FileUtil.getFileReader(file))
            {
              // This operation can throw IOException
              Properties moduleEmeraldKeys = new SortedProperties();
              moduleEmeraldKeys.load(reader);

              // Create the case insensitive version of it and insert into the global map
              Properties moduleEmeraldKeysInsensitive = convertPropertiesToCaseInsensitive(moduleEmeraldKeys);
              addPropertiesToMap(filename, localeCode, _8BaseDisplayKeysMap, moduleEmeraldKeys);
              addPropertiesToMap(filename, localeCode, _8BaseDisplayKeysMapInsensitive, moduleEmeraldKeysInsensitive);
              UpgraderLogger.info("Loaded " + moduleEmeraldKeys.size() + " display keys from target system at " + file);
            }
            catch (IOException e)
            {
              throw new UpgradeException("Cannot load: " + file.getPath());
            }
          }
        }
      }
    });
  }

  /**
   *
   * Detect case conflicts (e.g., where a Elnovio display key exists in the base app with Name A but the customer key
   * has a similarly-cased version, Name a).
   * <p>
   * The name of the customer key is corrected to the Elnovio key name.
   * </p>
   * 
   * @param leftMap Map of file/locale/key/value, where insensitive keys will be compared against InsensitiveKeys in
   *          right
   * @param rightMap Map of file/locale/key/value, where insensitive keys will be compared against InsensitiveKeys in
   *          left
   * @param leftMapOriginal Original left map where keys can be potentially modified/removed
   * @return True if any case insensitive keys conflicts with differing values are detected between left and right
   * @throws IOException
   */
  private boolean detectCaseConflict(Map<String, Map<String, Properties>> leftMap,
                                     Map<String, Map<String, Properties>> rightMap,
                                     Map<String, Map<String, Properties>> leftMapOriginal) throws IOException
  {
    boolean conflict = false;

    // Iterator over the flattened list of file names and map locale_code:properties.
    for (Map.Entry<String, Map<String, Properties>> entry : leftMap.entrySet())
    {
      String filename = entry.getKey();

      // See whether or not the same file exists in the base model.
      Map<String, Properties> baseDisplayKeyMap = rightMap.get(filename);

      // If the base display key map (file name) does not exist, skip it.
      if (baseDisplayKeyMap == null)
      {
        // Continue to the next file name.
        continue;
      }

      // Get the locale code and props map from the current map for the file name.
      Map<String, Properties> localeCodeMap = entry.getValue();

      // Iterate over the locale code and properties (key value pairs) map
      for (Map.Entry<String, Properties> localeEntries : localeCodeMap.entrySet())
      {
        // Grab the locale code.
        String localeCode = localeEntries.getKey();

        // Grab the corresponding properties for the locale code.
        Properties baseDisplayKeyInsensitive = baseDisplayKeyMap.get(localeCode);

        // Locales that the base side lacks for this file are not checked.
        if (baseDisplayKeyInsensitive != null)
        {
          // Grab the customer display properties
          Properties customerDisplayKeyInsensitive = localeEntries.getValue();
          // This lookup assumes every file/locale in leftMap also exists in leftMapOriginal. That
          // holds here because loadPropertiesForModule adds every file it puts in either
          // insensitive customer map to _7CustomerDisplayKeysMap as well.
          Properties customerDisplayKey = leftMapOriginal.get(filename).get(localeCode);

          // verify each of the customer display keys against the base keys for the localecode
          conflict |=
              detectConflictsInProperties(customerDisplayKeyInsensitive, baseDisplayKeyInsensitive,
                  customerDisplayKey);
        }
      }
    }

    return conflict;
  }

  /**
   * Display Key case-sensitivity upgrade checking and merging. *** This is the main entry point for the execution of
   * the step. ***
   *
   * @throws IOException
   */
  @Override
  public void afterStep() throws IOException
  {
    UpgraderLogger.info("afterstep");

    // Grab / load the base display keys.
    if (_testOnly)
    {
      // to be used exclusively for testing
      loadEmeraldDisplayKeysForTest();
    }
    else
    {
      loadEmeraldDisplayKeys();
    }

    // Compare the Customer keys with base keys from previous version, prior to upgrade
    // Direct case-sensitive conflict of customer and base config
    boolean alreadyBroken =
        detectCaseConflict(_7CustomerConfigurationDisplayKeysMapInsensitive, _7BaseDisplayKeysMapInsensitive,
            _7CustomerDisplayKeysMap);

    // Compare the Customer keys with the new base keys, for conflicts after upgrade
    boolean willBeBroken =
        detectCaseConflict(_7CustomerDisplayKeysMapInsensitive, _8BaseDisplayKeysMapInsensitive, _7CustomerDisplayKeysMap);

    // Conflicts only produce a warning. The upgrade continues and merges using the renamed keys.
    if (alreadyBroken || willBeBroken)
    {
      UpgraderLogger
          .warn("Display Key sensitivity issues detected. Please review warning list and resolve.");
    }

    // Iterate over each of the customers file and locale codes.
    for (Map.Entry<String, Map<String, Properties>> entry : _7CustomerDisplayKeysMap.entrySet())
    {
      String filename = entry.getKey();

      // Run the merge for each locale code
      // -- 3 way merge, combinining old base, old customer, and new base
      // -- output 2 sets of files: old aligned and new aligned
      // Compare to each of the original (i.e., base) keys for each locale code.
      Map<String, Properties> previousBaseLocaleMap = _7BaseDisplayKeysMap.get(filename);
      Map<String, Properties> newBaseLocaleMap = _8BaseDisplayKeysMap.get(filename);

      // Files present in only one base version are skipped, so files defined only by the customer
      // produce no .merged output.
      if (previousBaseLocaleMap == null || newBaseLocaleMap == null)
      {
        // Continue to the next file name (and list of locales in the file)
        continue;
      }

      // For each locale code, merge.
      Map<String, Properties> localeMap = entry.getValue();

      // For the current file name, iterate over the list of locale code and property maps.
      for (Map.Entry<String, Properties> localeMapEntry : localeMap.entrySet())
      {
        String localeCode = localeMapEntry.getKey();

        // The old (Customer) properties.
        Properties oldCust = localeMapEntry.getValue();

        // The current base properties.
        Properties oldBase = previousBaseLocaleMap.get(localeCode);

        // The newer base properties
        Properties newBase = newBaseLocaleMap.get(localeCode);

        // The same rule applies per locale: both base versions must have the locale.
        if (oldBase == null || newBase == null)
        {
          continue;
        }

        // Three-way merge of properties (old, new and customer properties)
        String filenameMerged = filename + ".merged";
        // Example: localeCode en_US gives "config/locale/en_US/". With the merged name, the file
        // becomes config/locale/en_US/display.properties.merged under preprocessed.
        String relPath = CONFIG_LOCALE_DIRNAME + "/" + localeCode + "/";
        // The preprocessed directory sits two levels above the configuration module. For example,
        // <root>/<parent>/configuration maps to <root>/preprocessed.
        IDirectory preProcessedDir = _tmpConfigurationModuleDir.getParent().getParent().dir("preprocessed");

        if (!preProcessedDir.exists())
        {
          preProcessedDir.toJavaFile().mkdirs();
        }

        // The argument order is old base, old customer, new base.
        PropertiesMerger propMerger =
            new PropertiesMerger(oldBase, oldCust, newBase, ResolveAction.MANUAL);

        PropertyMergeResult mergeResult = propMerger.merge();

        // A merge error aborts the whole step. Files already written for earlier file/locale pairs
        // are left in place.
        if (mergeResult.hasError())
        {
          throw new UpgradeException("Error during merging display keys: " + mergeResult.getErrors().toString());
        }

        // Store the aligned customer properties (V8 key names), in case the data is needed for testing
        Map<String, Properties> localeResultNewMap = _mergeResultNewAligned.get(filename);
        if (localeResultNewMap == null)
        {
          localeResultNewMap = new HashMap<String, Properties>();
          this._mergeResultNewAligned.put(filename, localeResultNewMap);
        }
        // The aligned results are stored in test mode too, so the getters work without any files
        // being written.
        localeResultNewMap.put(localeCode, propMerger.getAlignedNewProperties());

        // Store the aligned customer properties (V7 key names), in case the data is needed for testing
        Map<String, Properties> localeResultOldMap = _mergeResultOldAligned.get(filename);
        if (localeResultOldMap == null)
        {
          localeResultOldMap = new HashMap<String, Properties>();
          this._mergeResultOldAligned.put(filename, localeResultOldMap);
        }
        localeResultOldMap.put(localeCode, propMerger.getAlignedOldProperties());

        // Merged files are only written outside of test mode
        if (!this._testOnly)
        {
          // /config/locale/<locale>/<file>.merged = V7 key names
          writeKeysToFile(propMerger.getAlignedOldProperties(),
              "V7 'old aligned'",
              _tmpConfigurationModuleDir.dir(CONFIG_LOCALE_DIRNAME).dir(localeCode),
              filenameMerged);

          // /preprocessed/config/locale/<locale>/<file>.merged = V8 key names
          writeKeysToFile(propMerger.getAlignedNewProperties(),
              "V8 'new aligned'",
              preProcessedDir,
              relPath + filenameMerged);
        }
      }
    }
  }

  /**
   * Detect conflicts (potentially due to keys with same name but differing case) and log them.
   *
   * @param left Case-insensitive Properties to be compared against right
   * @param right Case-insensitive Properties to be compared against left
   * @param leftOriginal All the case-sensitive properties, containing those in left(modifiable)
   * @return True if a conflict with differing values is detected, else false
   */
  private boolean detectConflictsInProperties(Properties left,
                                              Properties right,
                                              Properties leftOriginal)
  {
    boolean conflicts = false;
    // Iterate over the given customer keys.
    for (Map.Entry<Object, Object> leftEntries : left.entrySet())
    {
      // These casts rely on left having been built by convertPropertiesToCaseInsensitive.
      CaseInsensitiveStringDelegate sortOfString = (CaseInsensitiveStringDelegate) leftEntries.getKey();

      Object rightHolder = right.get(sortOfString);

      // If the key exists on both sides with a differing case, there is a case sensitive issue.
      if (rightHolder != null)
      {
        ValueHolder<String, String> holder = (ValueHolder<String, String>) rightHolder;
        // If the spelling is identical, nothing is renamed and nothing is reported.
        if (!sortOfString.toString().equals(holder.getOriginalKey()))
        {
          String leftVal = ((ValueHolder<String, String>)leftEntries.getValue()).getValue();
          String rightVal = holder.getValue();

          // Either way the customer key is renamed to the base spelling and keeps the customer
          // value. Only the case where the values differ counts as a conflict for the return
          // value.
          if (leftVal.equals(rightVal))
          {
            UpgraderLogger.info("Case sensitivity conflict detected with customer key name: '"
                + sortOfString.toString() + "' and Elnovio key name: '" + holder.getOriginalKey() + "'. "
                + "Conflict can be resolved due to " + "matching values. Fixing casing on key name: '"
                + sortOfString.toString() + "'");

            // update the leftOriginal object, to prevent upgrade problems.
            leftOriginal.remove(leftEntries.getKey().toString());
            leftOriginal.put(holder.getOriginalKey(), leftVal);
          }
          else
          {
            // update the leftOriginal object, to prevent upgrade problems.
            leftOriginal.remove(leftEntries.getKey().toString());
            leftOriginal.put(holder.getOriginalKey(), leftVal);

            UpgraderLogger.info("Case sensitivity conflict detected with customer key name: '"
                + sortOfString.toString() + "' and Elnovio key name: '" + holder.getOriginalKey() + "'. "
                + "There are potential issues with this merge due to differences " + "in both the key and value. "
                + "Selecting the Elnovio key name: '" + holder.getOriginalKey() + "' and the customer value: '"
                + leftVal + "' as the new " + "DisplayKey pair.");

            conflicts = true;
          }
        }
      }
    }
    return conflicts;
  }

  /**
   * Write display keys to a file in the given directory
   *
   * @param displayKeys Keys to be written to a file
   * @param comment Written to the file for tracking
   * @param outputDir Location of the output file for writing keys. Multi-level tree is supported (i.e., as the path
   *          grows longer, parents are allocated.
   * @param fileName Filename to be used for the storage of the given keys
   * @return File that was created
   * @throws IOException
   */
  private IFile writeKeysToFile(Properties displayKeys, String comment, IDirectory outputDir, String fileName)
      throws IOException
  {
    // mkdir creates only the last level. Deeper paths in fileName are handled by the parent check
    // below.
    if (!outputDir.exists())
    {
      outputDir.mkdir();
    }

    IFile outputFile = outputDir.file(fileName);

    // The file name may contain a relative path, so create the parent directories if needed
    IDirectory parentDir = outputFile.getParent();
    if (!parentDir.exists())
    {
      parentDir.toJavaFile().mkdirs();
    }

    // The file is created before its output stream is opened.
    outputFile.create();

    // Write the keys to the output file
    try (Writer osw = StreamUtil.getOutputStreamWriter(outputFile.openOutputStream()))
    {
      UpgraderLogger.info("Writing " + displayKeys.size() + " keys to file " + outputFile);
      displayKeys.store(osw,
          "Generated by /com/elnovio/tools/upgrade2/diamond/DisplayKeyUpgradeStep for V7-V8 upgrade ("
              + comment + ")");
    }

    return outputFile;
  }

  /**
   * Get the aligned merged V8 properties (values from V7 + V8 keys)
   *
   * @param filename
   * @param localeCode
   */
  public Properties getV8MergedProperties(String filename, String localeCode)
  {
    // Valid only for a file/locale pair that afterStep has merged.
    return this._mergeResultNewAligned.get(filename).get(localeCode);
  }

  public Properties getV7MergedProperties(String filename, String localeCode)
  {
    return this._mergeResultOldAligned.get(filename).get(localeCode);
  }

  @Override
  public String getDescription()
  {
    return "Upgrade display keys from schema version 7";
  }

  @Override
  public boolean isProcessModulesInReverse()
  {
    // Modules are visited in reverse. This decides which module's value survives when several
    // modules define the same key in the shared maps.
    return true;
  }

  /**
   * Private case-sensitive value holder, for holding the original key and value being used as the valued objects in
   * {@link Properties}
   *
   * @param <K>
   * @param <V>
   */
  private static class ValueHolder<K, V>
  {
    private K _originalKey;
    private V _value;

    public ValueHolder(K originalKey, V value)
    {
      this._originalKey = originalKey;
      this._value = value;
    }

    public K getOriginalKey()
    {
      return _originalKey;
    }

    public V getValue()
    {
      return _value;
    }

    @Override
    public String toString()
    {
      // Prints only the value, not the original key.
      return this._value.toString();
    }
  }
}
