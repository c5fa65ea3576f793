/*
 * Converts rule exports stored as XML under a module's config/resources/rules directory into
 * generated ruleset (.grs) and rule (.gr) source files. upgradeModuleRules treats each category
 * directory whose name matches a RuleSetTypeMap constant as one RuleCategory. For each
 * subdirectory holding ruleset.xml, getRuleset parses the ruleset and every rule XML beside it
 * into RuleSet and Rule trees. A rule listed in ordered-children but absent from that directory is
 * copied from a matching ruleset already gathered in allCategories, so those categories must be
 * filled before this module is read. RuleCategory.write then emits the files, and createRuleTree
 * recurses through nested rules, writing an order.txt at each level.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.commons.util.PerforceUtil;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.lang.parser.Keyword;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RuleUpgradeTrigger
{
  /**
   * Markers written immediately around each rule's verbatim condition and action text in the
   * generated .gr files.
   */
  private static final String START_STR = "/*start00rule*/";
  private static final String END_STR = "/*end00rule*/";
  private static List<List<RuleCategory>> _categories;

  public static class RuleCategory
  {
    String name;
    List<RuleSet> rulesets = new ArrayList<RuleSet>();
    String categoryPath;

    /**
     * Builds the category directory and checks that it exists afterwards rather than trusting the
     * result of mkdirs, which is also false when the directory was already there; every ruleset is
     * written under package "rules." plus the category name.
     */
    public void write(File outputDir) throws IOException
    {
      File newRuleCategoryRoot = getNewRuleCategoryRoot(outputDir);
      newRuleCategoryRoot.mkdirs();
      if (!newRuleCategoryRoot.exists() || !newRuleCategoryRoot.isDirectory())
      {
        throw new IllegalStateException("Could not create new rules directory " + newRuleCategoryRoot);
      }
      for (RuleSet ruleset : rulesets)
      {
        ruleset.write(newRuleCategoryRoot, "rules." + name);
      }
    }

    /**
     * Resolves the same category-relative path under both the output root and the dev root and
     * hands the two to PerforceUtil.sync.
     */
    private void sync(File outputDir, File devRoot) throws IOException
    {
      PerforceUtil p4 = new PerforceUtil();
      File newRuleCategoryRoot = getNewRuleCategoryRoot(outputDir);
      File dest = getNewRuleCategoryRoot(devRoot);
      p4.sync(dest, newRuleCategoryRoot);
    }

    /**
     * categoryPath is the module path relative to the dev root, so the same relative layout is
     * reproduced under whichever root is passed.
     */
    private File getNewRuleCategoryRoot(File outputDir)
    {
      return new File(outputDir, categoryPath + "/config/rules/rules/" + StringUtil.makeIdentifier(name));
    }
  }

  /**
   * Children go into a sibling directory "<relTypeName>_dir" with package
   * "<parentPackage>.<relTypeName>_dir", plus an order.txt holding each child's type name, one per
   * line in list order; an empty list creates nothing. Both RuleSet.write and Rule.write call
   * this, so nesting recurses to any depth.
   */
  static void createRuleTree(File rootDir, String parentPackage, String relTypeName, String entityType, List<Rule> children) throws IOException
  {
    if (!children.isEmpty())
    {
      File rulesetDir = new File(rootDir, relTypeName + "_dir");
      rulesetDir.mkdirs();
      File orderFile = new File(rulesetDir, "order.txt");
      String orderStr = "";
      for (Rule child : children)
      {
        orderStr += child.getTypeName();
        orderStr += "\n";
        child.write(rulesetDir, parentPackage + "." + relTypeName + "_dir", entityType);
      }
      FileUtil.write(orderFile, orderStr);
    }
  }

  private static class RuleSet
  {
    boolean active;
    String entityName;
    String name;
    String description;
    List<Rule> children = new ArrayList<Rule>();
    String appName;

    public void print()
    {
      System.out.println("  Ruleset " + name);
      System.out.println("    active:" + active);
      System.out.println("    entity:" + entityName);
      System.out.println("    name:" + name);
      System.out.println("    description:" + description);
      for (Rule child : children)
      {
        child.print("    ");
      }
    }

    public void write(File categoryRoot, String parentPackage) throws IOException
    {
      String relTypeName = StringUtil.makeIdentifier(name);
      // Renames the generated class. For example, in app "cc" the identifier
      // "TransactionPreupdate" becomes "TransactionSetPreupdate" unless the package ends with
      // TransactionApproval, and "AgencyBillPlanX" becomes "PlanX"; ProducerCodeValidation and
      // AccountValidation gain a "Rules" suffix.
      if ("cc".equals(appName) && relTypeName.startsWith("Transaction") && !parentPackage.endsWith("TransactionApproval"))
      {
        relTypeName = "TransactionSet" + relTypeName.substring("Transaction".length());
      }
      if (relTypeName.equals("ProducerCodeValidation"))
      {
        relTypeName = "ProducerCodeValidationRules";
      }
      if (relTypeName.equals("AccountValidation"))
      {
        relTypeName = "AccountValidationRules";
      }
      if (relTypeName.startsWith("AgencyBillPlan"))
      {
        relTypeName = "Plan" + relTypeName.substring("AgencyBillPlan".length());
      }

      File rulesetFile = new File(categoryRoot, relTypeName + ".grs");
      StringBuilder file = new StringBuilder();
      file.append("package ").append(parentPackage).append("\n");
      file.append("\n");
      if (!active)
      {
        file.append("@gw.rules.RuleDisabled\n");
      }
      file.append("@gw.rules.RuleName(\"").append(name).append("\")\n");
      if (!StringUtils.isEmpty(description))
      {
        // Double quotes in the description are escaped so that it stays a single string literal in
        // the annotation.
        file.append("@gw.rules.RuleSetDescription(\"").append(description.replace("\"", "\\\"")).append("\")\n");
      }
      file.append("class ").append(relTypeName).append(" extends gw.rules.RuleSetBase {\n");
      // The generated class gets two invoke overloads; the first creates a fresh ExecutionSession
      // and delegates to the second, which passes the ruleset name and class to _invoke.
      file.append("  static function invoke(bean : ").append("entity.").append(entityName).append(") : gw.rules.ExecutionSession {\n");
      file.append("    return invoke( new gw.rules.ExecutionSession(), bean )\n");
      file.append("  }\n\n");
      file.append("  static function invoke(exeSession : gw.rules.ExecutionSession, bean : ").append("entity.").append(entityName).append(") : gw.rules.ExecutionSession {\n");
      file.append("    return _invoke( exeSession, bean, \"").append(name).append("\", ").append(relTypeName).append(" )\n");
      file.append("  }\n");
      file.append("}\n");

      FileUtil.write(rulesetFile, file.toString());

      createRuleTree(categoryRoot, parentPackage, relTypeName, entityName, children);
    }
  }

  private static class Rule
  {
    String id;
    String name;
    boolean active;
    String condition;
    String action;
    List<Rule> children = new ArrayList<Rule>();

    /**
     * When the identifier is a reserved keyword, an underscore is appended, so an identifier "new"
     * becomes "new_"; the same name is used for the file, the class and the order.txt entry.
     */
    public String getTypeName()
    {
      String typeName = StringUtil.makeIdentifier(name);
      if (Keyword.isReserved(typeName))
      {
        typeName = typeName + "_";
      }
      return typeName;
    }

    public void print(String indent)
    {
      System.out.println(indent + "Rule " + name);
      System.out.println(indent + "  id:" + id);
      System.out.println(indent + "  name:" + name);
      System.out.println(indent + "  active:" + active);
      System.out.println(indent + "  condition:" + condition);
      System.out.println(indent + "  action:" + action);
      for (Rule child : children)
      {
        child.print(indent + "  ");
      }
    }

    public void write(File parentDir, String parentPackage, String entityType) throws IOException
    {
      String relTypeName = getTypeName();
      File ruleFile = new File(parentDir, relTypeName + ".gr");
      StringBuilder file = new StringBuilder();
      file.append("package ").append(parentPackage).append("\n");
      file.append("\n");
      if (!active)
      {
        file.append("@gw.rules.RuleDisabled\n");
      }
      file.append("@gw.rules.RuleName(\"").append(name).append("\")\n");
      // The parameter name is the entity type with its first character lowercased, e.g. "Claim"
      // gives "claim" and "X" gives "x"; an empty entityType makes substring throw.
      String symbolName = entityType.substring(0, 1).toLowerCase();
      if(entityType.length() > 1)
      {
        symbolName += entityType.substring(1);
      }
      file.append("internal class ").append(relTypeName).append(" {\n");
      file.append("  static function doCondition(").append(symbolName).append(" : ").append("entity.").append(entityType).append(") : boolean {\n");
      file.append("    return ").append(START_STR).append(condition).append(END_STR).append("\n");
      file.append("  }\n\n");
      file.append("  static function doAction(").append(symbolName).append(" : ").append("entity.").append(entityType).append(", actions : gw.rules.Action) {\n");
      // A null action is written as an empty body between the markers.
      file.append(START_STR).append((action == null ? "" : action)).append(END_STR).append("\n");
      file.append("  }\n");
      file.append("}\n");
      FileUtil.write(ruleFile, file.toString());

      // Nested rules are placed next to this rule's file, in "<relTypeName>_dir".
      if (!children.isEmpty())
      {
        createRuleTree(parentDir, parentPackage, relTypeName, entityType, children);
      }
    }

    /**
     * Deep copy: the child list is rebuilt recursively, so a copy attached to another ruleset
     * never shares list objects with the source tree.
     */
    public Rule cloneForCopy()
    {
      Rule ret = new Rule();
      ret.id = id;
      ret.name = name;
      ret.active = active;
      ret.condition = condition;
      ret.action = action;

      ret.children = new ArrayList<Rule>();
      for (Rule child : children)
      {
        ret.children.add(child.cloneForCopy());
      }
      return ret;
    }
  }

  /**
   * New categories are appended to categories, while allCategories, which may be null, is only
   * searched for rules missing from a ruleset directory. Category directories that match no
   * RuleSetTypeMap constant are skipped.
   */
  public static void upgradeModuleRules(final String appName, final File moduleRoot, final File devRoot, final List<RuleCategory> categories, final List<List<RuleCategory>> allCategories)
  {
    File configFile = getRuleConfigDir(moduleRoot);
    if (configFile.exists())
    {
      FileUtil.eachFile(configFile, new FileBlock()
      {
        public void run(final File categoryDir)
        {
          RuleSetTypeMap type = getRuleSetTypeMapForDirectory(categoryDir);
          if (type != null)
          {
            final RuleCategory category = new RuleCategory();
            category.name = type.getName();
            // Strips the dev root prefix and its separator, e.g. devRoot /dev and moduleRoot
            // /dev/modules/cc give "modules/cc"; moduleRoot must lie inside devRoot.
            category.categoryPath = moduleRoot.getAbsolutePath().substring(devRoot.getAbsolutePath().length() + 1);
            categories.add(category);
            FileUtil.eachFile(categoryDir, new FileBlock() 
            {
              public void run(File file)
              {
                File rulesetXMLFile = new File(file, "ruleset.xml");
                if (rulesetXMLFile.exists() && FileUtil.isFile(rulesetXMLFile))
                {
                  getRuleset(appName, category, rulesetXMLFile, allCategories);
                }
              }
            });
          }
        }
      });
    }
  }

  /**
   * Directory names must equal a constant name exactly, e.g. "V" maps to Validation; valueOf
   * throws for any other name, and that is turned into null.
   */
  private static RuleSetTypeMap getRuleSetTypeMapForDirectory(File dir)
  {
    try
    {
      return RuleSetTypeMap.valueOf(dir.getName());
    }
    catch(IllegalArgumentException e)
    {
      return null;
    }
  }

  private static void getRuleset(String appName, RuleCategory category, File rulesetXMLFile, List<List<RuleCategory>> allCategories)
  {
    // The ruleset's attributes come from the "rule" child of RuleSetTreeExport; Boolean.valueOf
    // yields false for anything other than "true" in any case, including a missing attribute.
    PLXMLNode node = (PLXMLNode) PLXMLParser.parseFile(rulesetXMLFile, Collections.emptyList()).getChildElement("RuleSetTreeExport");
    if (node != null)
    {
      PLXMLNode ruleNode = (PLXMLNode)node.getChildElement("rule");
      final RuleSet ruleset = new RuleSet();
      ruleset.active = Boolean.valueOf(ruleNode.getAttributeValue("active"));
      ruleset.description = ruleNode.getAttributeValue("rule-set-desc");
      ruleset.entityName = ruleNode.getAttributeValue("entity-name");
      ruleset.name = ruleNode.getAttributeValue("name");
      category.rulesets.add(ruleset);
      ruleset.appName = appName;

      final Map<String, Rule> ruleMap = new HashMap<String, Rule>();

      // Every .xml file in the ruleset directory is parsed, and files without a RuleTreeExport
      // element are skipped; rules are keyed by id, so a later file with a duplicate id replaces
      // the earlier one.
      FileUtil.eachFile(rulesetXMLFile.getParentFile(), new FileBlock()
      {
        public void run(File file)
        {
          if (file.getName().endsWith(".xml"))
          {
            PLXMLNode ruleNode = PLXMLParser.parseFile(file, Collections.emptyList());
            PLXMLNode xmlNode = (PLXMLNode)ruleNode.getChildElement("RuleTreeExport"); 
            if(xmlNode != null)
            {
              Rule rule = processRule(xmlNode);
              ruleMap.put(rule.id, rule);
            }
          }
        }
      });
      // The ruleset's children follow the order of the ordered-children ids; an id that is found
      // neither locally nor in allCategories is dropped.
      List<? extends PLXMLNode> childrenIds = ((PLXMLNode)node.getChildElement("ordered-children")).getChildren();
      for (PLXMLNode childrenId : childrenIds)
      {
        Rule rule = ruleMap.get(childrenId.getText());
        if (rule == null)
        {
          // sometimes a rule is missing because it is in a different category, in which case an earlier iteration of category processing may
          // already have discovered it and we can copy it.
          if (allCategories != null)
          {
            rule = findExistingRule(allCategories, category, ruleset, childrenId.getText());
          }
        }
        if (rule != null)
        {
          ruleset.children.add(rule);
        }
      }
    }
  }

  /**
   * Matches a category by name, then a ruleset by entity name and ruleset name, then a top-level
   * rule by id, and returns a deep clone of the first hit; nested rules are not searched.
   */
  private static Rule findExistingRule(List<List<RuleCategory>> allCategories, RuleCategory category, RuleSet ruleset, String id)
  {
    for (List<RuleCategory> categories : allCategories)
    {
      for (RuleCategory childCategory : categories)
      {
        if (childCategory.name.equals(category.name))
        {
          for (RuleSet childRuleSet : childCategory.rulesets)
          {
            if (childRuleSet.entityName.equals(ruleset.entityName) && childRuleSet.name.equals(ruleset.name))
            {
              // candidate
              for (Rule rule : childRuleSet.children)
              {
                if (rule.id.equals(id))
                {
                  return rule.cloneForCopy();
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Each element under "children" wraps its own "rule" element, so recursion rebuilds nesting to
   * any depth.
   */
  private static Rule processRule(PLXMLNode ruleParentNode)
  {
    PLXMLNode ruleNode = (PLXMLNode)ruleParentNode.getChildElement("rule");
    Rule rule = new Rule();
    rule.id = ruleNode.getAttributeValue("id");
    rule.active = Boolean.valueOf(ruleNode.getAttributeValue("active"));
    rule.name = ruleNode.getAttributeValue("name");
    rule.action = ((PLXMLNode)ruleNode.getChildElement("action")).getText();
    rule.condition = ((PLXMLNode)ruleNode.getChildElement("condition")).getText();
    List<? extends PLXMLNode> children = ((PLXMLNode)ruleParentNode.getChildElement("children")).getChildren();
    for (PLXMLNode child : children)
    {
      Rule childRule = processRule(child);
      rule.children.add(childRule);
    }
    return rule;
  }

  public static File getRuleConfigDir(File moduleRoot)
  {
    return new File(moduleRoot, "config/resources/rules");
  }

  /**
   * Constant names are the export's directory names, and _name is the category name used in the
   * package and the output directory.
   */
  private static enum RuleSetTypeMap
  {
    V("Validation"),
    A("Assignment"),
    AR("Archive"),
    E("Exception"),
    WP("Workplan"),
    L("Loaded"),
    PR("Presetup"),
    PO("Postsetup"),
    C("Closed"),
    PU("Preupdate"),
    EM("EventMessage"),
    AP("ApprovalRouting"),
    TAR("TransactionApproval"),
    S("Segmentation"),
    RO("Reopened"),
    IR("InitialReserve"),
    BAR("BulkInvoiceApproval"),
    SUB("Submission"),
    MTC("MidtermChange"),
    RN("Renewal"),
    CN("Cancellation"),
    RE("Reinstatement"),
    RW("Rewrite"),
    EVAL("Evaluation"),
    TEST("Test");

    private String _name;
    RuleSetTypeMap(String name)
    {
      _name = name;
    }

    public String getName()
    {
      return _name;
    }
  }

}
