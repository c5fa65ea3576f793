/*
 * Holds one rule as read from source: its name, its condition and action text, and its nested
 * subrules, all set through plain accessors.
 */
package com.elnovio.tools.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * @exclude
 */
public class Rule {

  private String _name;
  private String _actions;
  private String _condition;
  /**
   * Starts as an empty mutable list, and the getter returns this live list rather than a copy.
   */
  private List<Rule> _subrules = new ArrayList<Rule>();

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public String getActions() {
    return _actions;
  }

  public void setActions(final String action) {
    _actions = action;
  }

  public String getCondition() {
    return _condition;
  }

  public void setCondition(final String condition) {
    _condition = condition;
  }

  public List<Rule> getSubrules() {
    return _subrules;
  }

  public void setSubrules(final List<Rule> subrules) {
    _subrules = subrules;
  }

}
