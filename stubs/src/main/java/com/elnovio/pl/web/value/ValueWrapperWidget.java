// Stand-in for the platform's widget that wraps a value widget (an input around its value). The
// stand-in makes each value element a ValueWidget itself (see PCFElementConfig), so it makes none.
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.widget.Widget;

public abstract class ValueWrapperWidget<C extends PCFElementConfig> extends Widget<C> {
  protected ValueWrapperWidget(C config, PCFElement<?> parent) {
    super(config, parent);
  }

  /** The wrapped value widget, or null. */
  public abstract ValueWidget getValueWidget();
}
