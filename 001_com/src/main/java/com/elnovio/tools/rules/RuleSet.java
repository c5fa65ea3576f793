package com.elnovio.tools.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule set of the repository: its name and description, from its annotations, and its rules in
 * report order.
 * @exclude
 */
public class RuleSet {

  private String _name;
  private String _description;
  private List<Rule> _rules = new ArrayList<Rule>();

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  public List<Rule> getRules() {
    return _rules;
  }

  public void setRules(final List<Rule> rules) {
    _rules = rules;
  }
}
