/*
 * Expands template lines by variable substitution, using each variable name as a regular
 * expression and its value as the replaceAll replacement. process binds variables one at a time
 * into a shared VarBundle. It recurses once per value of each plain variable, so the template is
 * repeated for every combination of plain values, while %i, %u and Processor variables are bound
 * as a whole. When all are bound, VarBundle.interpret rewrites each line: %i variables give one
 * line per value, while %u and Processor variables give one value per line containing them.
 */
package com.elnovio.tools.helper.productmodelgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class Generator {
  public final static String UNIQUE_VARIABLE_INDICATOR = "%u";
  public final static String INNER_VARIABLE_INDICATOR = "%i";
  /**
   * Lists reach the bundle uncopied, so %u values used up stay used up in later iterations and
   * later process calls.
   */
  private HashMap<String, List<String>> _variables = new HashMap<String, List<String>>();
  private HashMap<String, Processor> _procVars = new HashMap<String, Processor>();

  public Generator() {
  }

  public void addVariable(String var, String value) {
    List<String> valList = _variables.get(var);
    if (valList == null) {
      valList = new ArrayList<String>();
      valList.add(value);
      _variables.put(var, valList);
    } else {
      valList.add(value);
    }
  }

  public void addVariable(String var, Processor proc) {
    _procVars.put(var, proc);
  }

  public List<String> process(List<String> strings) {
    // Binding order follows HashMap key order, value lists before Processors, and it sets the
    // order of the repeated template blocks.
    List<String> unassigned = new ArrayList<String>(_variables.keySet());
    unassigned.addAll(_procVars.keySet());
    return process(strings, unassigned, new VarBundle(), new HashSet<String>());
  }

  private List<String> process(List<String> strings, List<String> unassignedVars, VarBundle vbundle, Set<String> pickUnique) {
    List<String> results = new ArrayList<String>();
    if (unassignedVars.size() == 0) {
      for (String s : strings) { // interpret
        results.addAll(vbundle.interpret(s, pickUnique));
      }
    } else {
      // Choose and assign variables and process iterations
      String currentVar = unassignedVars.get(0);
      List<String> values = _variables.get(currentVar);
      if (values != null) {
        if (currentVar.startsWith(INNER_VARIABLE_INDICATOR)) {
          // an inner variable
          vbundle.put(currentVar, values);
          results.addAll(process(strings, unassignedVars.subList(1, unassignedVars.size()), vbundle, pickUnique));
        } else if (currentVar.startsWith(UNIQUE_VARIABLE_INDICATOR)) {
          vbundle.put(currentVar, values);
          pickUnique.add(currentVar);
          results.addAll(process(strings, unassignedVars.subList(1, unassignedVars.size()), vbundle, pickUnique));
        } else {
          // Example: A = [1, 2] and line 'x A' give 'x 1' then 'x 2'; adding B = [p, q] repeats
          // the template once per pair, four times in all.
          for (String s : values) {
            vbundle.put(currentVar, s);
            results.addAll(process(strings, unassignedVars.subList(1, unassignedVars.size()), vbundle, pickUnique));
          }
        }

      } else {
        // Processor variables are always picked like unique ones: get is called once per line holding them.
        vbundle.put(currentVar, _procVars.get(currentVar)); // the variable list is the processor
        pickUnique.add(currentVar);
        results.addAll(process(strings, unassignedVars.subList(1, unassignedVars.size()), vbundle, pickUnique));
      }
    }
    return results;
  }

  /**
   * Every binding is held as a Processor, with single values and lists wrapped in ArrayProcessor;
   * a new put for a name replaces its old binding.
   */
  class VarBundle {
    private HashMap<String, Processor> _varToValue = new HashMap<String, Processor>();

    public VarBundle() {
    }

    public void put(String variable, String value) {
      List<String> al = new ArrayList<String>();
      al.add(value);
      _varToValue.put(variable, new ArrayProcessor(al));
    }

    public void put(String variable, List<String> values) {
      _varToValue.put(variable, new ArrayProcessor(values));
    }

    public void put(String variable, Processor valueGenerator) {
      _varToValue.put(variable, valueGenerator);
    }

    public void clear() {
      _varToValue.clear();
    }

    public List<String> interpret(String line, Set<String> pickUnique) {
      // Variables are replaced one after another in the text left by earlier ones, so a value
      // containing another variable's pattern can be replaced again.
      List<String> keys = new ArrayList<String>(_varToValue.keySet());
      return interpret(line, keys, pickUnique);
    }

    private List<String> interpret(String line, List<String> keysRemaining, Set<String> pickUnique) {
      List<String> lines = new ArrayList<String>();
      if (keysRemaining.size() == 0) {
        lines.add(line);
        return lines;
      }

      String regex = keysRemaining.get(0);
      Processor processor = _varToValue.get(regex);

      if (!pickUnique.contains(regex)) {
        for (Iterator iterator = processor.iterator(line); iterator.hasNext();) {
          String s = (String) iterator.next();
          // Example: %iB = [p, q] turns 'B=%iB' into 'B=p' and 'B=q'; '$' and backslash in a value
          // act as replaceAll replacement syntax.
          String newString = line.replaceAll(regex, s);
          lines.addAll(interpret(newString, keysRemaining.subList(1, keysRemaining.size()), pickUnique));

          if (line.equals(newString)) {
            break; // variable not in the line, further values would only repeat it
          }
        }
      } else if (Pattern.compile(regex).matcher(line).find()) {
        String value = processor.get(line);
        String newString = line.replaceAll(regex, value);
        // A value is taken and used up only when the variable appears in the line. Once a unique
        // list is empty, a line holding its variable throws IndexOutOfBoundsException.
        if (!line.equals(newString)) {
          processor.remove(value);
        }
        lines.addAll(interpret(newString, keysRemaining.subList(1, keysRemaining.size()), pickUnique));
      } else {
        lines.addAll(interpret(line, keysRemaining.subList(1, keysRemaining.size()), pickUnique));
      }
      return lines;
    }

    /**
     * Keeps the given list itself, so remove edits the caller's list; iterator ignores the line
     * and get returns the first remaining value.
     */
    public class ArrayProcessor implements Processor {
      private List<String> _list;

      public ArrayProcessor(List<String> list) {
        _list = list;
      }

      @Override
      public Iterator<String> iterator(String line) {
        return _list.iterator();
      }

      @Override
      public String get(String line) {
        return _list.get(0);
      }

      @Override
      public void remove(String s) {
        // Removes only the first equal element, so a duplicated value is used up one copy per
        // line.
        _list.remove(s);
      }
    }
  }

  /**
   * iterator serves plain and %i bindings; get, followed by remove when the line changed, serves
   * %u and Processor bindings.
   */
  public interface Processor {
    public Iterator<String> iterator(String line);
    public String get(String line);

    public void remove(String s);
  }
}
