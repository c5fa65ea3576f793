// Stand-in for the platform's configuration of a list view cell: a value element whose name ends in
// Cell (see PCFElementConfig).
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.xml.parser2.PLXMLNode;

public class CellWidgetConfig extends ValueWidgetConfig {
  public CellWidgetConfig(PLXMLNode node, PCFElementConfig parent) {
    super(node, parent);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected PCFElement createElement(PCFElement parent) {
    return new CellWidget(this, parent);
  }
}
