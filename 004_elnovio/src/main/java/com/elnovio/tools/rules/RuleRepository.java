/*
 * Loads rule sets from every .grs file under the configured rule directory into a map sorted by a
 * dotted name built from the file's path. Each name is resolved as a Gosu class, and its
 * annotations supply the set's name and description. Its rules come from a sibling "<name>_dir"
 * directory, whose order.txt lists rule class names in order. Each rule's condition and action
 * text is cut from its class source between marker comments, and a rule's own "_dir" subdirectory
 * supplies its subrules recursively. Call load before getRuleSetNames or getRuleSet, or both see
 * an empty map.
 */
package com.elnovio.tools.rules;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.commons.io.LineBlock;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.util.FileUtil;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuAnnotation;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuMethodInfo;
import gw.rules.RuleName;
import gw.rules.RuleSetDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RuleRepository
{
  private static final String RULE_SET_EXT = ".grs";
  private static final String DIR_EXT = "_dir";
  private static final String ORDER_FILE = "order.txt";
  /**
   * These markers surround the source text that extractDeclBody returns for doCondition and
   * doAction.
   */
  private static final String START_TAG = "/*start00rule*/";
  private static final String END_TAG = "/*end00rule*/";

  /**
   * A TreeMap keeps keys sorted, so getRuleSetNames returns names in alphabetical order.
   */
  private Map<String, RuleSet> _ruleSets = new TreeMap<String, RuleSet>();

  public void load()
  {
    VirtualDirectory vdir = PLConfigResourceKeys.NEW_RULE_DIR.getDir();

    vdir.eachFileInTree(new FileBlock() {
        public void run(File file) {
          String ext = FileUtil.getExt(file);
          if (ext.equals(RULE_SET_EXT)) {
            addRuleSet(file);
          }
        }
      });
  }

  public List<String> getRuleSetNames()
  {
    Set<String> keys = _ruleSets.keySet();
    // The names are copied into a new list, so a caller that sorts or edits it leaves the map
    // untouched.
    List<String> names = new ArrayList<String>(keys.size());
    names.addAll(keys);
    return names;
  }

  public RuleSet getRuleSet(String name)
  {
    return _ruleSets.get(name);
  }

  private void addRuleSet(File grs)
  {
    String qname = getQualifiedName(grs);
    // When two files map to the same qualified name, only the first one visited is loaded.
    if (!_ruleSets.containsKey(qname)) {
      IType type = TypeSystem.getByFullName(qname);
      // A name that doesn't resolve to a Gosu class adds no entry and reports nothing.
      if (type instanceof IGosuClass) {
        IGosuClass gosu = (IGosuClass) type;

        RuleSet ruleSet = new RuleSet();
        _ruleSets.put(qname, ruleSet);
        getRuleSetAnnotations(ruleSet, gosu);
        // The rules directory sits beside the .grs file: "rules.validation.FooRules" becomes
        // "rules.validation.FooRules_dir", giving the folder FooRules_dir and rule class names
        // such as "rules.validation.FooRules_dir.RuleA".
        qname += DIR_EXT;
        String dirname = qname.substring(qname.lastIndexOf('.')+1);
        File dir = new File(grs.getParentFile(), dirname);
        ruleSet.setRules(readRules(qname,dir));
      }
    }
  }

  private List<Rule> readRules(String qname, File dir)
  {
    List<Rule> rules = new ArrayList<Rule>();

    File file = new File(dir, ORDER_FILE);
    // Without order.txt the set has no rules, and a class not listed in the file is never loaded.
    if (file.exists()) {
      final List<String> ruleNames = new ArrayList<String>();

      try {
        FileUtil.readLines(file, new LineBlock() {
            public void run(String line) {
              line = line.trim();
              if (line.length() > 0) {
                ruleNames.add(line);
              }
            }
          });
      }
      catch (IOException e) {
        // An I/O failure is rethrown unchecked; inside a subrule directory it is caught by
        // readRule and drops the parent rule.
        throw new RuntimeException(e);
      }

      for (String ruleName : ruleNames) {
        Rule rule = readRule(qname, ruleName, dir);
        // A null comes back when the name doesn't resolve to a Gosu class or reading it fails (the
        // failure is printed); such names are dropped.
        if (rule != null) {
          rules.add(rule);
        }
      }
    }

    return rules;
  }

  private Rule readRule(String qname, String ruleName, File dir)
  {
    Rule rule = null;
    try {
      // qname is extended first, so the error message below names the full rule class.
      qname += "." + ruleName;
      IType type = TypeSystem.getByFullName(qname);
      if (type instanceof IGosuClass) {
        IGosuClass gosu = (IGosuClass) type;

        gosu.isValid(); // result unused; called for its side effects
        rule = new Rule();
        getRuleAnnotations(rule, gosu);
        // A later method with the same display name overwrites an earlier one; if neither method
        // exists, Rule keeps its unset values.
        List<? extends IMethodInfo> methods = gosu.getTypeInfo().getMethods(gosu);
        for (IMethodInfo method : methods) {
          if (method.getDisplayName().equals("doCondition")) {
            rule.setCondition(extractDeclBody(method));
          }
          else if (method.getDisplayName().equals("doAction")) {
            rule.setActions(extractDeclBody(method));
          }
        }

        File subdir = new File(dir, ruleName+DIR_EXT);
        if (subdir.exists() && subdir.isDirectory()) {
          // Nesting follows directories: RuleA's subrules come from RuleA_dir, under the class
          // prefix "...FooRules_dir.RuleA_dir".
          rule.setSubrules(readRules(qname + DIR_EXT, subdir));
        }
      }
    }
    catch (Throwable t) {
      System.err.println("Could not load rule " + qname);
      t.printStackTrace();
      rule = null;
    }
    return rule;
  }

  private void getRuleSetAnnotations(RuleSet ruleset, IGosuClass gosu)
  {
    List<? extends IGosuAnnotation> annos = gosu.getAnnotations();
    for (IGosuAnnotation anno : annos) {
      // Each annotation is evaluated in order, so a later RuleName overrides an earlier one.
      Object value = anno.evaluate();

      if (value instanceof RuleName) {
        ruleset.setName(((RuleName) value).getName());
      }
      else if (value instanceof RuleSetDescription) {
        ruleset.setDescription(((RuleSetDescription) value).getDescription());
      }
    }
  }

  private void getRuleAnnotations(Rule rule, IGosuClass gosu)
  {
    List<? extends IGosuAnnotation> annos = gosu.getAnnotations();
    for (IGosuAnnotation anno : annos) {
      Object value = anno.evaluate();
      if (value instanceof RuleName) {
        rule.setName(((RuleName) value).getName());
      }
    }
  }

  /**
   * Walks upward until a directory named "rules": ".../rules/validation/FooRules.grs" gives
   * "rules.validation.FooRules". The file must lie below such a directory, or the loop reaches a
   * null parent.
   */
  private String getQualifiedName(File grs)
  {
    String qname = FileUtil.getNameWithoutExt(grs);
    File parent = grs.getParentFile();
    while (!parent.getName().equals("rules")) {
      qname = parent.getName() + "." + qname;
      parent = parent.getParentFile();
    }
    qname = parent.getName() + "." + qname;
    return qname;
  }

  private String extractDeclBody(IMethodInfo method)
  {
    IGosuMethodInfo info = (IGosuMethodInfo) method;
    String source = ((IGosuClass) info.getOwnersType()).getSource();

    // The first START_TAG after the first occurrence of the method name opens the body, and the
    // next END_TAG closes it.
    int startPos = source.indexOf(method.getDisplayName());

    // Method bodies are tagged with start and end comments -- get at source content
    // between those comments ...
    int startOfBody = source.indexOf(START_TAG, startPos)+START_TAG.length();
    int endOfBody = source.indexOf(END_TAG, startOfBody);

    return source.substring(startOfBody, endOfBody);
  }
}
