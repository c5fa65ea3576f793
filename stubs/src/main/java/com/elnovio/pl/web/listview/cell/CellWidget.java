// Stand-in for the platform's list view cell widget.
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.value.ValueWidget;

public class CellWidget extends ValueWidget {
  public CellWidget(CellWidgetConfig config, PCFElement<?> parent) {
    super(config, parent);
  }
}
