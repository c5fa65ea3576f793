/*
 * Upgrader step that, on the configuration module only, nests the target app's out-of-box rules
 * under a named rule group and merges the module's own rules in beside them. The target
 * configuration module's config/rules is moved aside to a sibling folder named by
 * getOOBRuleGroupName, and its package lines are rewritten. config/rules is then recreated, the
 * current module's rules are merged into it, and the renamed folder is moved back inside. The end
 * state is config/rules holding the active rules plus a subfolder with the old out-of-box rules.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;

import gw.pl.file.DirectoryTreeVisitor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.LineProcessor;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

/**
 * Adds out-of-box Rules to the new PL
 */
public class AddOOBRulesConfigUpgraderStep extends IncreasedAccessConfigUpgraderStep {
  private static final String RULES_PATH = "config/rules";
  /**
   * The regex must match the whole extension, so only "gr" and "grs" pass. A name with no
   * extension gives null and is rejected.
   */
  private static final TFileFilter RULE_FILE_FILTER = new TFileFilter() {
    public boolean accept( TFile file ) {
      String extension = file.extname();
      return extension != null && extension.matches( "grs?" );
    }
  };
  /**
   * Only lines that start with exactly this text, with no leading whitespace, are rewritten.
   */
  private static final String PACKAGE_STATEMENT_PREFIX = "package rules.";

  @Override
  public void executeOnModule( TDirectory module ) throws Exception {
    // Other modules are left untouched.
    if( !IAppConfig.IS_CONFIGURATION.apply( module ) ) {
      return;
    }

    TDirectory targetConfigurationModule = getTargetConfigurationModule();
    TDirectory oobRulesDir = targetConfigurationModule.dir( RULES_PATH );
    String oobRuleGroupName = getOOBRuleGroupName();
    // A sibling of rules inside config, so moving rules there does not nest it inside itself.
    TDirectory tmpOobRulesDir = oobRulesDir.parent().dir( oobRuleGroupName );
    if( oobRulesDir.exists() ) {
      // Move the out-of-box rules aside under the rule group name
      oobRulesDir.moveTo( tmpOobRulesDir );
      // Packages are rewritten before the merge, so only the out-of-box files get the group name.
      fixPackageNames( tmpOobRulesDir, oobRuleGroupName );
    }

    // After the move the directory no longer exists, so it is recreated empty before the active
    // rules are merged into it.
    oobRulesDir = oobRulesDir.ensureExists();
    TDirectory activeRulesDir = module.dir( RULES_PATH );
    if( activeRulesDir.exists() ) {
      activeRulesDir.mergeTo( oobRulesDir );
    }

    if( tmpOobRulesDir.exists() ) {
      // The group folder ends up as config/rules/<group>.
      tmpOobRulesDir.moveTo( oobRulesDir.dir( oobRuleGroupName ) );
    }
  }

  private void fixPackageNames( TDirectory dir, final String packageName ) throws TIoException {
    dir.visit( new DirectoryTreeVisitor( RULE_FILE_FILTER ) {
      protected void run( TFile file ) throws TIoException {
        fixPackageName( file, packageName );
      }
    } );
  }

  private void fixPackageName( TFile file, final String packageName ) throws TIoException {
    // Reads the whole file into memory, then rewrites it
    final ArrayList<String> lines = new ArrayList<String>();
    file.read( new LineProcessor() {
      @Override
      public void process( String line ) {
        if( line.startsWith( PACKAGE_STATEMENT_PREFIX ) ) {
          // Example: with group "Demo10_0Rules", "package rules.Validation" becomes "package
          // rules.Demo10_0Rules.Validation".
          line = PACKAGE_STATEMENT_PREFIX + packageName + "." + line.substring( PACKAGE_STATEMENT_PREFIX.length() );
        }
        lines.add( line );
      }
    } );
    // The file is written only after it has been fully read, because the same file is both read
    // and rewritten.
    file.write( new LineWriter( lines ) );
  }

  private String getOOBRuleGroupName() {
    StringBuilder buf = new StringBuilder();

    // Builds name + release + "Rules" as a Java identifier. The first character must be a valid
    // identifier start and later ones identifier parts; anything else becomes '_'. Example: "Demo"
    // and "10.0" give "Demo10.0Rules", then "Demo10_0Rules".
    String version = Version.getAppName() + Version.getAppRelease() + "Rules";
    for( int i = 0; i < version.length(); i++ ) {
      char c = version.charAt( i );
      if( i == 0 ? !Character.isJavaIdentifierStart( c ) : !Character.isJavaIdentifierPart( c ) ) {
        c = '_';
      }
      buf.append( c );
    }

    return buf.toString();
  }

  private TDirectory getTargetConfigurationModule() {
    // Takes the first module in the target config's list whose name ends in "configuration".
    Optional<TDirectory> dir = Iterables.tryFind( getTargetAppConfig().getModules(), IAppConfig.IS_CONFIGURATION );
    if( dir.isPresent() ) {
      return dir.get();
    }
    else {
      throw new IllegalStateException( "Could not find configuration in target config." );
    }
  }

  @Override
  public String getDescription() {
    return "Adds all out-of-box rules under " + getOOBRuleGroupName();
  }

  /**
   * Each line is followed by the platform line separator, so the last line always ends with one
   * and the original line endings are not kept.
   */
  private static class LineWriter implements OutputProcessor {
    private final Iterable<? extends CharSequence> _lines;

    public LineWriter( Iterable<? extends CharSequence> lines ) {
      _lines = lines;
    }

    public void process( OutputManager manager ) throws IOException {
      BufferedWriter writer = manager.bufferedWriter();
      for( CharSequence line : _lines ) {
        writer.append( line );
        writer.newLine();
      }
    }
  }
}
