// Stand-in for the Gosu runtime's template host: it reads templates and runs them with the symbols
// put into its scopes (see gw.internal.gosu.template.SimpleTemplateHost).
package gw.lang.parser.template;

import java.io.Reader;
import java.io.Writer;

public interface ITemplateHost {
  /** Opens a scope; the symbols put until popScope are seen by the templates run meanwhile. */
  void pushScope();

  /** Drops the symbols of the scope last opened. */
  void popScope();

  /** Names a value for the templates, with the type it is declared as. */
  void putSymbol(String name, Class<?> type, Object value);

  /** Reads a template; one that does not read throws IllegalArgumentException naming the line. */
  ITemplateGenerator getTemplate(Reader reader);

  /** Runs the template with the symbols of the open scopes, writing its output to the writer. */
  void executeTemplate(ITemplateGenerator template, Writer writer);
}
