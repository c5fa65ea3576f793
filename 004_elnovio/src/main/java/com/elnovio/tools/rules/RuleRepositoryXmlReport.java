/*
 * Writes the repository as XML: a report root with a product and date title, one rulesets group
 * per rule set type, then each rule set's rules with condition and action text. Subrules nest
 * recursively inside their rule. Names are sorted by type before grouping, so each type forms a
 * single contiguous group.
 */
package com.elnovio.tools.rules;

import com.elnovio.commons.product.GWProduct;

import gw.xml.XMLWriter;
import gw.xml.XMLWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RuleRepositoryXmlReport
{
  /**
   * Formats today's date for the report title.
   */
  private DateFormat _format = new SimpleDateFormat("yyyy-MM-dd");

  public void writeReport(RuleRepository rules, String stylesheet, OutputStream output)
    throws IOException
  {
    XMLWriterFactory factory = new XMLWriterFactory();
    factory.setStandalone(Boolean.TRUE);
    XMLWriter xml = factory.newXMLWriter(output);

    if (stylesheet != null) {
      xml.writeStyleSheet("text/xsl", stylesheet );
    }

    List<String> names = rules.getRuleSetNames();

    // Collections.sort is stable, so within one type the alphabetical order from the repository is
    // kept.
    Collections.sort(names, new Comparator<String>() {
      public int compare(String o1, String o2) {
        return getRuleSetType(o1).compareTo(getRuleSetType(o2));
      }
    });

    xml.startElement("report");
    xml.addAttribute("title", createTitle());

    String lastType = null;
    for (String name : names) {
      String rsType = getRuleSetType(name);
      // A group closes and a new one opens whenever the type changes: types [a, a, b] give two
      // rulesets elements.
      if (!rsType.equals(lastType)) {
        if (lastType != null) {
          xml.endElement();
        }
        xml.startElement("rulesets");
        xml.addAttribute("type", makePretty(rsType) + " Rule Sets");
        lastType = rsType;
      }

      writeRuleSet(xml, rules.getRuleSet(name));
    }

    // With no rule sets, no group was opened, so only report is closed.
    if (lastType != null) {
      xml.endElement(); // rulesets
    }
    xml.endElement(); // report

    xml.close();
  }

  private void writeRuleSet(XMLWriter xml, RuleSet ruleset)
    throws IOException
  {
    xml.startElement("ruleset");
    xml.addAttribute("name", ruleset.getName());
    xml.addAttribute("description", ruleset.getDescription());

    writeRules(xml, ruleset.getRules());

    xml.endElement(); // ruleset
  }

  private void writeRules(XMLWriter xml, List<Rule> rules)
    throws IOException
  {
    // An empty list writes no rules element at all.
    if (rules.size() > 0) {
      xml.startElement("rules");
      for (Rule rule : rules) {
        writeRule(xml, rule);
      }
      xml.endElement(); // rules
    }
  }

  private void writeRule(XMLWriter xml, Rule rule)
    throws IOException
  {
    xml.startElement("rule");
    xml.addAttribute("name", rule.getName());

    xml.startElement("conditions");
    xml.addText(rule.getCondition());
    xml.endElement(); // conditions

    xml.startElement("actions");
    xml.addText(rule.getActions());
    xml.endElement(); // actions

    writeRules(xml, rule.getSubrules());

    xml.endElement(); // rule
  }

  /**
   * The second-to-last segment is the type: "rules.validation.FooRules" gives "validation". Names
   * need at least two segments.
   */
  private String getRuleSetType(String name)
  {
    String [] path = name.split("\\.");
    return path[path.length-2];
  }

  /**
   * Traced examples: "EventMessage" becomes "Event Message", and "Preupdate" becomes "Pre-update".
   * Any word starting with Pre or Post gets the hyphen.
   */
  private String makePretty(String name)
  {
    // Insert a space before every uppercase letter after the first character ...
    int len = name.length();
    if (len > 1) {
      StringBuffer buf = new StringBuffer(len);
      buf.append(name.charAt(0));
      for (int i = 1; i < len; i++) {
        char ch = name.charAt(i);
        if (Character.isUpperCase(ch)) {
          buf.append(' ');
        }
        buf.append(ch);
      }
      name = buf.toString();
    }

    // Splitting on single spaces here sees the spaces inserted above, so each capitalised part is
    // tested on its own.
    String [] words = name.split(" ");
    for (int i = 0; i < words.length; i++) {
      if (words[i].startsWith("Pre")) {
        words[i] = "Pre-" + words[i].substring(3);
      }
      else if (words[i].startsWith("Post")) {
        words[i] = "Post-" + words[i].substring(4);
      }
    }

    StringBuffer buf = new StringBuffer(name.length());
    for (int i = 0; i < words.length; i++) {
      if (i > 0) {
        buf.append(' ');
      }
      buf.append(words[i]);
    }
    return buf.toString();
  }

  private String createTitle()
  {
    StringBuffer buf = new StringBuffer(80);
    // The product name prefixes the title only when a product is enabled.
    GWProduct prod = GWProduct.getEnabledProduct();
    if (prod != null) {
      buf.append(prod.getProductName());
      buf.append(' ');
    }
    buf.append("Rule Repository - ");
    buf.append(_format.format(new Date()));
    return buf.toString();
  }
}
