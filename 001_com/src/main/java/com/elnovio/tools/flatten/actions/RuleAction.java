/*
 * Routes each file or directory of a source tree to a flattening action chosen by an ordered list
 * of rules, and the first rule that matches wins. When that rule has no action, or no rule
 * matches, the default step walks a directory's children and calls flatten on each one again. The
 * same rules therefore apply at every depth, and the target path is resolved alongside the source
 * path. Rules see a relative path joined with '/', which is the empty string at the root.
 */
package com.elnovio.tools.flatten.actions;

import com.google.common.collect.ImmutableList;
import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

public final class RuleAction implements FlatteningAction
{
  private final ImmutableList<Rule> _rules;

  public RuleAction(Rule... rules)
  {
    // Rule order is kept because flatten stops at the first rule that matches.
    _rules = ImmutableList.copyOf(rules);
  }

  public static Rule fileRule(String regexp, FlatteningAction strategy) {
    return new Rule(false, regexp, strategy);
  }

  public static Rule anyFileRule(FlatteningAction strategy) {
    return new Rule(false, null, strategy);
  }

  public static Rule directoryRule(String regexp, FlatteningAction strategy) {
    return new Rule(true, regexp, strategy);
  }

  /**
   * A null action makes a matching directory descend into its children instead of being handled by
   * a strategy.
   */
  public static Rule directoryDefaultRule(String regexp) {
    return new Rule(true, regexp, null);
  }

  @Override
  public void flatten(String path,  Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException
  {
    for (Rule rule : _rules) {
      if (rule.matches(path, from)) {
        if (rule._action == null) {
          defaultAction(path, from, fromModule, to, context);
        } else {
          rule._action.flatten(path, from, fromModule, to, context);
        }
        return;
      }
    }

    defaultAction(path, from, fromModule, to, context);
  }

  private void defaultAction(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
    // A non-directory that reaches the default step is dropped, so a file that no rule claims
    // produces no output.
    if (!Files.isDirectory(from)) {
      return;
    }

    try (DirectoryStream<Path> stream = Files.newDirectoryStream(from)) {
      for (Path child : stream) {
        String childName = child.getFileName().toString();
        // A trailing '/' is trimmed from a name so the joined path and the target name never carry
        // a doubled separator.
        if (childName.endsWith("/")) {
          childName = childName.substring(0, childName.length() - 1);
        }

        // Example: path '' with child 'conf' gives 'conf', and path 'conf' with child 'a.xml'
        // gives 'conf/a.xml'.
        final String childPath = path.isEmpty() ? childName : path + '/' + childName;
        flatten(childPath, child, fromModule, to.resolve(childName), context);
      }
    } catch (DirectoryIteratorException ex) {
      // Failures during iteration arrive wrapped, so the underlying IOException is rethrown to
      // match the declared signature.
      throw ex.getCause();
    }
  }

  public static final class Rule {
    private final boolean _directory;
    private final Pattern _pattern;
    private final FlatteningAction _action;

    private Rule(boolean directory, String pattern, FlatteningAction action) {
      _directory = directory;
      _pattern = (pattern == null) ? null : Pattern.compile(pattern);
      _action = action;
    }

    private boolean matches(String relativePath, Path path) {
      final boolean body;
      if (_directory) {
        body = Files.isDirectory(path);
      } else {
        body = Files.isRegularFile(path);
      }

      // The pattern must match the whole relative path, not just part of it. A null pattern
      // accepts any entry of the right kind, which is a regular file for file rules and a
      // directory for directory rules.
      return body && (_pattern == null || _pattern.matcher(relativePath).matches());
    }

    @Override
    public String toString() {
      return "Rule{" +
             "_directory=" + _directory +
             ", _pattern=" + _pattern +
             ", _action=" + _action +
             '}';
    }
  }
}
