// Stand-in for the Gosu template runtime: renders a compiled template (see ITemplateType) by running
// its body, evaluate(IExternalSymbolMap), on a new instance. While it runs, the body writes to
// getWriter(), reads the template's arguments, in the order of its parameters, from getArguments()
// and writes the values of its expressions as escape(value) gives them.
package gw.internal.gosu.template;

import gw.lang.parser.template.StringEscaper;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.gs.ITemplateType;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TemplateRenderer {
  private static final ThreadLocal<Rendering> CURRENT = new ThreadLocal<>();

  private TemplateRenderer() {
  }

  public static void render(ITemplateType template, Writer out, Object[] args) {
    render(template, out, null, args);
  }

  public static void render(ITemplateType template, Writer out, StringEscaper escaper, Object[] args) {
    Rendering outer = CURRENT.get();
    CURRENT.set(new Rendering(out, escaper, args));
    try {
      Object instance = template.getBackingClass().getConstructor().newInstance();
      Method evaluate = template.getBackingClass().getMethod("evaluate", IExternalSymbolMap.class);
      evaluate.invoke(instance, (IExternalSymbolMap) null);
      out.flush();
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      throw cause instanceof RuntimeException ? (RuntimeException) cause
          : new IllegalStateException("Template " + template.getName() + " failed", cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Template " + template.getName() + " cannot be run", e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      CURRENT.set(outer);
    }
  }

  public static String renderToString(ITemplateType template, Object[] args) {
    StringWriter out = new StringWriter();
    render(template, out, args);
    return out.toString();
  }

  /** Where the template being rendered writes; standard output for a template run as a program. */
  public static Writer getWriter() {
    Rendering rendering = CURRENT.get();
    return rendering != null ? rendering._out : new java.io.PrintWriter(System.out, true);
  }

  /** The arguments of the template being rendered, none for a template run as a program. */
  public static Object[] getArguments() {
    Rendering rendering = CURRENT.get();
    return rendering != null && rendering._args != null ? rendering._args : new Object[0];
  }

  /** The value as text, escaped by the escaper the template is rendered with, if any. */
  public static String escape(Object value) {
    Rendering rendering = CURRENT.get();
    String text = String.valueOf(value);
    return rendering != null && rendering._escaper != null ? rendering._escaper.escape(text) : text;
  }

  private static final class Rendering {
    final Writer _out;
    final StringEscaper _escaper;
    final Object[] _args;

    Rendering(Writer out, StringEscaper escaper, Object[] args) {
      _out = out;
      _escaper = escaper;
      _args = args;
    }
  }
}
