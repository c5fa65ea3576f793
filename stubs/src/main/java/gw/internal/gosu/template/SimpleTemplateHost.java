// Stand-in for the Gosu runtime's template host. Templates are not compiled here: a template is read
// into text, expressions and statements (TemplateGenerator) and run over the values of the symbols
// put into the host's scopes, their members reached through Java reflection (TemplateExpression).
package gw.internal.gosu.template;

import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.ITemplateHost;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class SimpleTemplateHost implements ITemplateHost {
  private final Deque<Map<String, Object>> _scopes = new ArrayDeque<>();

  public SimpleTemplateHost() {
    pushScope();
  }

  @Override
  public void pushScope() {
    _scopes.push(new HashMap<>());
  }

  @Override
  public void popScope() {
    _scopes.pop();
  }

  @Override
  public void putSymbol(String name, Class<?> type, Object value) {
    if (value != null && !type.isInstance(value)) {
      throw new IllegalArgumentException("Symbol " + name + " is declared " + type.getName() + " but is a "
          + value.getClass().getName());
    }
    _scopes.peek().put(name, value);
  }

  @Override
  public ITemplateGenerator getTemplate(Reader reader) {
    StringBuilder text = new StringBuilder();
    char[] buffer = new char[8192];
    try {
      for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
        text.append(buffer, 0, n);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new TemplateGenerator(text.toString());
  }

  @Override
  public void executeTemplate(ITemplateGenerator template, Writer writer) {
    Map<String, Object> symbols = new HashMap<>();
    _scopes.descendingIterator().forEachRemaining(symbols::putAll);
    try {
      ((TemplateGenerator) template).execute(symbols, writer);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
