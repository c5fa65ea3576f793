// Stand-in for the platform's widget: a PCF element shown on a page, with its label and its
// editable, visible and available expressions (attributes of those names). No Gosu is evaluated,
// so a label is known only when it is a display key (looked up in the application's
// display.properties, see DefaultLocaleDisplayKeys) or a string literal.
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.CodeMethodHandle;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.xml.FileNameAndLineNumber;

public class Widget<C extends PCFElementConfig> extends PCFElement<C> {
  public Widget(C config, PCFElement<?> parent) {
    super(config, parent);
  }

  /** The label shown, or null without one; a label that is other Gosu throws. */
  public String getLabel() {
    IMethodHandle label = CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "label");
    if (label == null) {
      return null;
    }
    if (label instanceof DisplayKeyMethodHandle) {
      return PLDependencies.getLocales().getPropertyInDefaultLocale(((DisplayKeyMethodHandle) label).getKey());
    }
    String code = label.getCodeString().trim();
    if (code.length() > 1 && code.startsWith("\"") && code.endsWith("\"") && code.indexOf('"', 1) == code.length() - 1) {
      return code.substring(1, code.length() - 1);
    }
    throw new IllegalStateException("The label " + code + " is Gosu, which is not evaluated here");
  }

  public IMethodHandle getEditableExpression() {
    return CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "editable");
  }

  public IMethodHandle getVisibleExpression() {
    return CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "visible");
  }

  public IMethodHandle getAvailableExpression() {
    return CodeMethodHandle.forAttribute(getConfig().getXMLNode(), "available");
  }

  public FileNameAndLineNumber getFileAndLineNumber() {
    return getConfig().getFileAndLineNumber();
  }

  @Override
  public String toString() {
    return getConfig().toString();
  }
}
