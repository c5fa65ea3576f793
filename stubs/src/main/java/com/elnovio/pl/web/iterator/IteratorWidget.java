// Stand-in for the platform's iterator widget (RowIterator, RowTree, CellIterator): its children are
// the widgets of one row, which the second pass of verification checks.
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class IteratorWidget extends Widget<PCFElementConfig> {
  public IteratorWidget(PCFElementConfig config, PCFElement<?> parent) {
    super(config, parent);
  }

  @Override
  public List<PCFElement<?>> getExtraChildrenForSecondPassVerify() {
    List<PCFElement<?>> row = new ArrayList<>();
    for (ListIterator<PCFElement<?>> children = iterateChildren(); children.hasNext(); ) {
      row.add(children.next());
    }
    return row;
  }
}
