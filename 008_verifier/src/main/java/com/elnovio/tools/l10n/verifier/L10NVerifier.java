/*
 * Cross-checks display key declarations in property files against the keys referenced by source
 * and XML files. verify first loads every property file into a registry, reporting duplicates and
 * overloads whose argument counts disagree. It then scans each resource file with a scanner chosen
 * by its FileType and compares each usage with the registry. At the end it reports names that were
 * never used, except those declared only in read-only files or matching the exception pattern. All
 * findings go to the VerificationHandler passed to verify; the two resource setters supply the
 * files to scan and must be called before it.
 */
package com.elnovio.tools.l10n.verifier;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.elnovio.tools.l10n.verifier.scanners.DisplayKeyImpl;
import com.elnovio.tools.l10n.verifier.scanners.DisplayKeyScanner;
import com.elnovio.tools.l10n.verifier.scanners.DisplayKeyUsageImpl;
import com.elnovio.tools.l10n.verifier.scanners.GSTScanner;
import com.elnovio.tools.l10n.verifier.scanners.PropertiesReader;
import com.elnovio.tools.l10n.verifier.scanners.XMLScanner;
import com.elnovio.tools.l10n.verifier.scanners._XMLScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

public class L10NVerifier {

  /**
   * Canonical source file types.
   */
  public static final EnumSet<FileType> CANONICAL_SOURCES = EnumSet.of(FileType.JAVA, FileType.GOSU);

  /**
   * Verification exceptions compiled to a single pattern.
   * Key names for which matches() returns true are not reported as unused.
   */
  private final Pattern exceptionsPattern;

  /**
   * Files registered per fixed type; their type comes from the map key, not from the path.
   */
  private final Map<FileType, Iterable<File>> resourcesByType = new HashMap<FileType, Iterable<File>>();
  /**
   * Files whose type is inferred from each path; files that match no type are skipped.
   */
  private Iterable<File> mixedResources = Collections.emptyList();

  public L10NVerifier(Iterable<String> exceptions) {
    this.exceptionsPattern = compileExceptions(exceptions);
  }

  public L10NVerifier() {
    this.exceptionsPattern = null;
  }

  /**
   * The constructor compiles the whole pattern before the try block closes the Scanner, so the
   * iterable is not read after closing.
   */
  public static L10NVerifier withDefaultExceptions() {
    try (Scanner s = new Scanner(L10NVerifier.class.getResourceAsStream("/exceptions.txt"))) {
      return new L10NVerifier(LineIterator.iterable(s));
    }
  }

  /**
   * Joins the entries with | into one alternation, so a.* and b become a.*|b; because
   * shouldBeFiltered uses matches(), each alternative must cover the whole key name.
   */
  private Pattern compileExceptions(Iterable<String> exceptions) {
    StringBuilder regex = new StringBuilder();
    Iterator<String> it = exceptions.iterator();
    if (it.hasNext()) {
      regex.append(it.next());
    }
    while (it.hasNext()) {
      regex.append("|").append(it.next());
    }
    return Pattern.compile(regex.toString());
  }

  public L10NVerifier setResourceGroupToVerify(FileType type, Iterable<File> resources) {
    resourcesByType.put(type, resources);
    return this;
  }

  public L10NVerifier setMixedResourcesToVerify(Iterable<File> resources) {
    this.mixedResources = resources;
    return this;
  }

  public void verify(Iterable<File> displayKeyFiles, Iterable<File> readOnlyDisplayKeyFiles,
                       final VerificationHandler handler) throws IOException {
    long start = System.currentTimeMillis();

    // Read-only files are loaded first so their keys enter the registry, but the duplicates
    // returned for them are discarded rather than reported.
    final PropertiesReader propertiesReader = new PropertiesReader();
    Set<File> readOnly = new HashSet<File>();
    for (File file : readOnlyDisplayKeyFiles) {
      handler.readingFile(file);
      propertiesReader.read(file);
      readOnly.add(file);
    }

    for (File file : displayKeyFiles) {
      handler.readingFile(file);
      Set<DisplayKeyImpl> duplicates = propertiesReader.read(file);
      for(DisplayKeyImpl duplicate : duplicates) {
        handler.duplicateKey(duplicate, file);
      }
    }

    // Maps each key name to all its declarations across files; this is the reader's own map, and
    // the removal near the end changes it.
    final Map<String, List<DisplayKeyImpl>> registry = propertiesReader.registry;

    handler.displayKeyFilesLoaded((System.currentTimeMillis() - start) / 1000f);

    // One-element arrays act as counters because the anonymous handler below can capture only
    // effectively final locals.
    final int[] dkLoaded = new int[1];
    final int[] dkNonExistent = new int[1];

    checkOverloading(registry, handler);

    final Set<String> keyUsages = new HashSet<String>(registry.size());

    // The typed groups come first, then the mixed files as a final entry with a null type, which
    // triggers type detection per path.
    Iterable<Map.Entry<FileType, Iterable<File>>> resources =
            Iterables.concat(resourcesByType.entrySet(),
                    Collections.singleton(Maps.immutableEntry((FileType) null, mixedResources)));

    for (Map.Entry<FileType, Iterable<File>> resourceGroup : resources) {
      FileType groupType = resourceGroup.getKey();

      for (final File file : resourceGroup.getValue()) {
        FileType fileType = groupType == null ? FileType.match(file.toPath()) : groupType;

        // Property files are never scanned for usages, and paths of unknown type are skipped.
        if (fileType != null && !FileType.DISPLAY_KEYS.equals(fileType)) {
          // Every non-Java type is scanned in Gosu mode; only JAVA and GOSU files get the import
          // check.
          boolean gosu = !FileType.JAVA.equals(fileType);
          boolean checkImport = CANONICAL_SOURCES.contains(fileType);

          DisplayKeyScanner.Handler collector = new DisplayKeyScanner.Handler() {
            @Override
            public void check(boolean importDeclared, DisplayKeyUsageImpl usage) {
              // A null name means the key could not be resolved statically, so the usage is
              // reported as indirect instead of checked.
              if(usage.name != null) {
                handler.usageFound(usage);
                List<DisplayKeyImpl> keyDeclarations = registry.get(usage.name);
                if(keyDeclarations == null) {
                  dkNonExistent[0]++;
                  handler.nonexistentDisplayKeyUsage(file, usage);
                } else {
                  // Each declaration is compared separately: a 2-argument usage of a key declared
                  // with 1 and with 2 arguments gets exactly one greater report.
                  for(DisplayKeyImpl keyDeclaration : keyDeclarations) {
                    int keyDeclarationArgsNumber = keyDeclaration.getArgsNumber();
                    int usageArgsNumber = usage.getArgsNumber();
                    if(keyDeclarationArgsNumber > usageArgsNumber) {
                      handler.fewerNumberOfArgumentsInUsage(file, usage, keyDeclaration);
                    } else if(keyDeclarationArgsNumber < usageArgsNumber) {
                      handler.greaterNumberOfArgumentsInUsage(file, usage, keyDeclaration);
                    }
                  }
                }
              } else {
                handler.indirectDisplayKeyUsage(file, usage);
              }
              // Every usage counts toward the checked total, including indirect and nonexistent
              // ones; a null name is also added to keyUsages, which a HashSet permits.
              dkLoaded[0]++;
              keyUsages.add(usage.name);
            }
          };

          handler.readingFile(file);
          try (InputStream in = new FileInputStream(file)) {
            // The default branch covers JAVA and GOSU, the only types left after the property-file
            // exclusion.
            switch (fileType) {
              case PCF:
              case GENERIC_XML:
              case WORKFLOW:
              case ENTITY_NAME:
                XMLScanner.check(new _XMLScanner(in), collector);
                break;
              case GST:
                GSTScanner.check(in, collector);
                break;
              default:
                DisplayKeyScanner.check(in, checkImport, gosu, collector);
            }
          }
        }
      }
    }

    // Removing every used name leaves exactly the keys that no scanned file referenced.
    registry.keySet().removeAll(keyUsages);
    for (Map.Entry<String, List<DisplayKeyImpl>> e : registry.entrySet()) {
      String keyName = e.getKey();
      List<DisplayKeyImpl> displayKeys = e.getValue();
      // A key is reported only if at least one of its declarations lies in an editable file and
      // its name matches no exception.
      if(!allReadOnly(displayKeys, readOnly) && !shouldBeFiltered(keyName)) {
        handler.unusedDisplayKey(keyName, displayKeys);
      }
    }

    handler.done(dkLoaded[0], dkNonExistent[0], registry.size(), (System.currentTimeMillis() - start) / 1000f);
  }

  /**
   * Returns true for an empty list.
   */
  private static boolean allReadOnly(List<DisplayKeyImpl> displayKeys, Set<File> readOnly) {
    for(DisplayKeyImpl displayKey : displayKeys) {
      if(!readOnly.contains(displayKey.file))
        return false;
    }
    return true;
  }

  private boolean shouldBeFiltered(String name) {
    return exceptionsPattern != null && exceptionsPattern.matcher(name).matches();
  }

  /**
   * Compares each later declaration only with the first and reports a key at most once; with
   * counts 1, 1, 2 the third triggers one report that lists all three.
   */
  private static void checkOverloading(Map<String, List<DisplayKeyImpl>> registry, VerificationHandler handler) {
    for (List<DisplayKeyImpl> keys : registry.values()) {
      if (keys.size() > 1) {
        DisplayKeyImpl first = keys.get(0);
        for (int i = 1; i < keys.size(); ++i) {
          DisplayKeyImpl overloading = keys.get(i);
          if (first.argsNumber != overloading.argsNumber) {
            handler.differentNumberOfArguments(first.name, keys);
            break;
          }
        }
      }
    }
  }

  /**
   * Expects a project directory as the first argument and returns silently without one. Display
   * keys come only from roots whose name ends in config, while every resource root is scanned for
   * usages.
   */
  public static void main(String[] args) throws IOException {
    if (args.length == 0) return;
    final File path = new File(args[0]);

    ConsoleVerifierHandler.msg("Begin L10N verification for " + path);

    Iterable<File> allResourceRoots = Utils.findResourceRoots(path);
    Iterable<File> configResourceRoots = Iterables.filter(allResourceRoots, new Predicate<File>() {
      @Override
      public boolean apply(File input) {
        return input.getName().endsWith("config");
      }
    });

    Iterable<File> displayKeys = Iterables.filter(ResourceIterator.iterable(configResourceRoots), new Predicate<File>() {
      @Override
      public boolean apply(File input) {
        return FileType.DISPLAY_KEYS.equals(FileType.match(input.toPath()));
      }
    });

    withDefaultExceptions()
        .setMixedResourcesToVerify(ResourceIterator.iterable(allResourceRoots))
        .verify(displayKeys, Collections.<File>emptySet(), new ConsoleVerifierHandler());
  }

}
