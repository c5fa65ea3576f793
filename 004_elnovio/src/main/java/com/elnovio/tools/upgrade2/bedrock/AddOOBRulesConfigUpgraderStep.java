/*
 * Gathers rule files into the target application's configuration module. In the configuration
 * module, config/rules/rules is merged straight into the same path of the target configuration
 * module. For any other module, the module of the same name in the target app config is looked up.
 * Its rules are merged into a subdirectory of the target configuration's rules, named after the
 * application name and release. The package statements in the .gr and .grs files of that
 * subdirectory are then rewritten to sit under the group package. Modules are processed in reverse
 * order, and every lookup goes through the target app config that the base class supplies.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.LineProcessor;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

public class AddOOBRulesConfigUpgraderStep extends IncreasedAccessConfigUpgraderStep {

  private static final String RULES_PATH = "config/rules/rules";

  private static final TFileFilter RULE_FILE_FILTER = new TFileFilter() {
    public boolean accept(final TFile file) {
      final String extension = file.extname();
      // The regex must match the whole extension, so only "gr" and "grs" pass; a file with no
      // extension gives null and is rejected.
      return extension != null && extension.matches("grs?");
    }
  };

  private static final String PACKAGE_STATEMENT_PREFIX = "package rules.";

  @Override
  public boolean isProcessModulesInReverse() {
    return true;
  }

  @Override
  public void executeOnModule(final TDirectory module) throws Exception {
    if (IAppConfig.IS_CONFIGURATION.apply(module)) {
      final TDirectory rulesDir = module.dir(RULES_PATH);
      if (rulesDir.exists()) {
        final TDirectory targetConfigurationModule = getTargetConfigurationModule();
        // ensureExists creates the target rules directory when it is absent, so mergeTo always has
        // a destination.
        final TDirectory targetRulesDir = targetConfigurationModule.dir(RULES_PATH).ensureExists();
        rulesDir.mergeTo(targetRulesDir);
      }
    } else {
      final TDirectory targetModule = getTargetModule(module.name());
      final TDirectory targetConfigurationModule = getTargetConfigurationModule();
      // When the target has no module with this name, the module contributes no rules.
      if (targetModule != null) {
        final TDirectory targetRulesDir = targetModule.dir(RULES_PATH);
        // This branch merges the rules found in the target module of the same name, not the rules
        // in the module passed in.
        if (targetRulesDir.exists()) {
          final String oobRuleGroupName = getOOBRuleGroupName();
          final TDirectory customerOOBRulesDir = targetConfigurationModule.dir(RULES_PATH).dir(oobRuleGroupName).ensureExists();
          targetRulesDir.mergeTo(customerOOBRulesDir);
          // Every rule file under the group directory is rewritten, including those from earlier
          // merges; the guard in fixPackageName keeps a second pass from adding the group twice.
          fixPackageNames(customerOOBRulesDir, oobRuleGroupName);
        }
      }
    }
  }

  private void fixPackageNames(final TDirectory dir, final String packageName) throws TIoException {
    // The walk is depth-first: it enters subdirectories first and then handles the files of the
    // current directory.
    for (final TDirectory childDir : dir.listDirs()) {
      fixPackageNames(childDir, packageName);
    }
    for (final TFile file : dir.listFiles(RULE_FILE_FILTER)) {
      fixPackageName(file, packageName);
    }
  }

  private void fixPackageName(final TFile file, final String packageName) throws TIoException {
    // The whole file is read into memory before it is overwritten, because reading and writing the
    // same file at once would lose content.
    final List<String> lines = new ArrayList<String>();
    file.open(new LineProcessor() {
      public void process(String line) {
        // Only lines starting exactly with the prefix change, with no leading whitespace allowed,
        // and lines already under the group are kept as they are.
        // Example: with group "AppRules", "package rules.Claims;" becomes "package
        // rules.AppRules.Claims;".
        if (line.startsWith(PACKAGE_STATEMENT_PREFIX)
            && !line.startsWith(PACKAGE_STATEMENT_PREFIX + packageName + ".")) {
          line = PACKAGE_STATEMENT_PREFIX + packageName + "." + line.substring(PACKAGE_STATEMENT_PREFIX.length());
        }
        lines.add(line);
      }
    });
    // The file is rewritten with platform line separators, and a separator follows the last line
    // even if the original had none.
    file.write(new LineWriter(lines));
  }

  /**
   * Builds a Java identifier by turning each illegal character into '_'. For example, app name "My
   * App" with release "7.0" gives "My App7.0Rules", which becomes "My_App7_0Rules". A leading
   * digit is also replaced, because position 0 is checked against the identifier-start rule.
   */
  private String getOOBRuleGroupName() {
    final StringBuilder buf = new StringBuilder();
    final String version = Version.getAppName() + Version.getAppRelease() + "Rules";
    for (int i = 0; i < version.length(); i++) {
      char c = version.charAt(i);
      if (i == 0 ? !Character.isJavaIdentifierStart(c) : !Character.isJavaIdentifierPart(c)) {
        c = '_';
      }
      buf.append(c);
    }
    return buf.toString();
  }

  private TDirectory getTargetConfigurationModule() {
    // The configuration module is matched by the exact directory name "configuration".
    final TDirectory module = getTargetModule("configuration");
    if (module == null) {
      throw new IllegalStateException("Could not find configuration in target config.");
    }
    return module;
  }

  /**
   * The lookup is a linear search that returns the first module whose directory name is equal, or
   * null when none matches.
   */
  private TDirectory getTargetModule(final String moduleName) {
    final IAppConfig targetAppConfig = getTargetAppConfig();
    for (final TDirectory moduleRoot : targetAppConfig.getModules()) {
      if (moduleName.equals(moduleRoot.name())) {
        return moduleRoot;
      }
    }
    return null;
  }

  public String getDescription() {
    return "Adds all out-of-box rules under " + getOOBRuleGroupName();
  }

  /**
   * Emits each line followed by the writer's newLine, so the output format does not depend on the
   * line endings that were read.
   */
  private static class LineWriter implements OutputProcessor {
    private final Iterable<? extends CharSequence> _lines;

    public LineWriter(final Iterable<? extends CharSequence> lines) {
      _lines = lines;
    }

    public void process(final OutputManager manager) throws IOException {
      BufferedWriter writer = manager.bufferedWriter();
      for (final CharSequence line : _lines) {
        writer.append(line);
        writer.newLine();
      }
    }

  }

}
