// Stand-in for the platform's value widget of a date inside its input, whose editable and visible
// expressions are its parent's. The stand-in tells no date widget apart (see PCFElementConfig), so
// it makes none.
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.PCFElement;

public class DateValueWidget extends ValueWidget {
  public DateValueWidget(ValueWidgetConfig config, PCFElement<?> parent) {
    super(config, parent);
  }
}
