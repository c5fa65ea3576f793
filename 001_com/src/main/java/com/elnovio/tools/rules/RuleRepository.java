/*
 * Builds an in-memory model of rule sets from the rule directory tree. load walks every file, and
 * each ".grs" file is resolved through the Gosu type system to a class that becomes a RuleSet
 * keyed by qualified name. The rules of a set are then read from a sibling "<name>_dir" directory
 * in the order its order.txt lists. Each rule's condition and action text is cut from the class
 * source between marker comments, and "<rule>_dir" subdirectories recurse into subrules. Callers
 * must run load before getRuleSetNames or getRuleSet; before that, both see an empty map.
 */
package com.elnovio.tools.rules;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuMethodInfo;
import gw.pl.file.FileBlock;
import gw.pl.io.LineBlock;
import gw.pl.util.FileUtil;
import gw.rules.RuleName;
import gw.rules.RuleSetDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * @exclude
 */
public class RuleRepository {

  private static final String RULE_SET_EXT = ".grs", DIR_EXT = "_dir", ORDER_FILE = "order.txt";
  /**
   * extractDeclBody returns the source text between these two markers.
   */
  private static final String COND_HDR = "/*start00rule*/", COND_FTR = "/*end00rule*/";
  /**
   * A TreeMap keeps the keys sorted, so getRuleSetNames returns names in alphabetical order.
   */
  private Map<String, RuleSet> _ruleSets = new TreeMap<String, RuleSet>();

  public void load() {
    VirtualDirectory vdir = PLConfigResourceKeys.NEW_RULE_DIR.getDir();
    vdir.eachFileInTree( new FileBlock() {
      public void run( File file ) {
        String ext = FileUtil.getExt( file );
        if( RULE_SET_EXT.equals( ext ) ) {
          addRuleSet( file );
        }
      }
    } );
  }

  public List<String> getRuleSetNames() {
    Set<String> keys = _ruleSets.keySet();
    // Returns a fresh list, so callers may sort or change it without touching the map.
    List<String> names = new ArrayList<String>( keys.size() );
    names.addAll( keys );
    return names;
  }

  public RuleSet getRuleSet( String name ) {
    return _ruleSets.get( name );
  }

  private void addRuleSet( File grs ) {
    String qname = getQualifiedName( grs );
    // A name already loaded is skipped, so the first file found with a given qualified name wins.
    if( !_ruleSets.containsKey( qname ) ) {
      IType type = TypeSystem.getByFullName( qname );
      if( type instanceof IGosuClass ) {
        IGosuClass gosu = (IGosuClass) type;
        RuleSet ruleSet = new RuleSet();
        // The set is registered before its annotations and rules are read; a failure in a single
        // rule is caught inside readRule.
        _ruleSets.put( qname, ruleSet );
        getRuleSetAnnotations( ruleSet, gosu );
        // For example, "rules.Preupdate.FooRules" becomes "rules.Preupdate.FooRules_dir", and the
        // directory looked up is "FooRules_dir" beside the .grs file.
        qname += DIR_EXT;
        String dirname = qname.substring( qname.lastIndexOf( '.' ) + 1 );
        File dir = new File( grs.getParentFile(), dirname );
        ruleSet.setRules( readRules( qname, dir ) );
      }
    }
  }

  private List<Rule> readRules( String qname, File dir ) {
    List<Rule> rules = new ArrayList<Rule>();
    File file = new File( dir, ORDER_FILE );
    // With no order.txt the set gets an empty list, and rules present only as files are not read.
    if( file.exists() ) {
      final List<String> ruleNames = new ArrayList<String>();
      try {
        FileUtil.readLines( file, new LineBlock() {
          public boolean run( String line ) {
            // Lines are trimmed and blank lines are skipped; returning true keeps the reader going
            // to the end of the file.
            line = line.trim();
            if( line.length() > 0 ) {
              ruleNames.add( line );
            }
            return true;
          }
        } );
      } catch( IOException x ) {
        // Read failures are rethrown unchecked and are not caught by the callers shown here.
        throw new RuntimeException( x );
      }

      for( String ruleName : ruleNames ) {
        Rule rule = readRule( qname, ruleName, dir );
        // Rules that failed to load or did not resolve to a Gosu class come back null and are left
        // out, which keeps the order.txt order for the rest.
        if( rule != null ) {
          rules.add( rule );
        }
      }
    }
    return rules;
  }

  private Rule readRule( String qname, String ruleName, File dir ) {
    Rule rule = null;
    // Any Throwable is reported to standard error and the rule is dropped, so a failure at any
    // point yields null.
    try {
      // The qname passed in already ends with "_dir", so a rule type is named like
      // "rules.Preupdate.FooRules_dir.Bar"; because it is extended here first, the error message
      // below shows the full rule name.
      qname += '.' + ruleName;
      IType type = TypeSystem.getByFullName( qname );
      // A name that resolves to a non-Gosu type yields null without any message.
      if( type instanceof IGosuClass ) {
        IGosuClass gosu = (IGosuClass) type;
        gosu.isValid();
        rule = new Rule();
        getRuleAnnotations( rule, gosu );
        List<? extends IMethodInfo> methods = gosu.getTypeInfo().getMethods( gosu );
        for( IMethodInfo method : methods ) {
          // Methods are matched by display name; if several share a name, the last one read sets
          // the text.
          if( method.getDisplayName().equals( "doCondition" ) ) {
            rule.setCondition( extractDeclBody( method ) );
          }
          else if( method.getDisplayName().equals( "doAction" ) ) {
            rule.setActions( extractDeclBody( method ) );
          }
        }
        // Nested rules live in "<ruleName>_dir" and are read by the same routine, so the nesting
        // can be of any depth.
        File subdir = new File( dir, ruleName + DIR_EXT );
        if( subdir.exists() && subdir.isDirectory() ) {
          rule.setSubrules( readRules( qname + DIR_EXT, subdir ) );
        }
      }
    } catch( Throwable e ){
      System.err.println( "Could not load rule " + qname );
      e.printStackTrace();
      rule = null;
    }
    return rule;
  }

  private void getRuleSetAnnotations( RuleSet ruleset, IGosuClass gosu ) {
    List<IAnnotationInfo> annos = gosu.getTypeInfo().getAnnotationsOfType( TypeSystem.get( RuleName.class ) );
    // If several annotations are present, the last one sets the value; with none, name and
    // description stay null.
    for( IAnnotationInfo anno : annos ) {
      RuleName value = (RuleName) anno.getInstance();
      ruleset.setName( value.Name() );
    }

    annos = gosu.getTypeInfo().getAnnotationsOfType( TypeSystem.get( RuleSetDescription.class ) );
    for( IAnnotationInfo anno : annos ) {
      RuleSetDescription value = (RuleSetDescription) anno.getInstance();
      ruleset.setDescription( value.Description() );
    }
  }

  private void getRuleAnnotations( Rule rule, IGosuClass gosu ) {
    List<IAnnotationInfo> annos = gosu.getTypeInfo().getAnnotationsOfType( TypeSystem.get( RuleName.class ) );
    for( IAnnotationInfo anno : annos ) {
      RuleName value = (RuleName) anno.getInstance();
      rule.setName( value.Name() );
    }
  }

  /**
   * Prefixes each ancestor directory name up to and including the first one named "rules". For
   * example, ".../rules/Preupdate/FooRules.grs" gives "rules.Preupdate.FooRules". The file must
   * lie under a directory named "rules".
   */
  private String getQualifiedName( File grs ) {
    String qname = FileUtil.getNameWithoutExt( grs );
    File parent = grs.getParentFile();
    while( !parent.getName().equals( "rules" ) ) {
      qname = parent.getName() + '.' + qname;
      parent = parent.getParentFile();
    }
    qname = parent.getName() + '.' + qname;
    return qname;
  }

  private String extractDeclBody( IMethodInfo method ) {
    IGosuMethodInfo info = (IGosuMethodInfo) method;
    String source = ((IGosuClass) info.getOwnersType()).getSource();
    // Searches from the first occurrence of the method name in the class source and takes the
    // first header marker after it, then the next footer; the text in between is returned
    // verbatim.
    int startPos = source.indexOf( method.getDisplayName() );
    int startOfBody = source.indexOf( COND_HDR, startPos ) + COND_HDR.length();
    int endOfBody = source.indexOf( COND_FTR, startOfBody );
    return source.substring( startOfBody, endOfBody );
  }
}
