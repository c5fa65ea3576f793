/*
 * Shows each resolved-status filter checkbox from the controller's shared list in a titled panel
 * and reports every toggle to the controller.
 */
package com.elnovio.tools.upgrade2.merge.app;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class ResolvedFiltersPanel extends JPanel implements ActionListener {
  private final ConfigMergeController _controller;

  public ResolvedFiltersPanel(ConfigMergeController controller) {
    super(new GridLayout(2, 1), false);

    _controller = controller;

    setBorder(BorderFactory.createTitledBorder("Resolved status"));

    for (Filter.Accepted filter : ConfigMergeController.ACCEPTED_FILTERS) {
      JCheckBox checkBox = filter.getCheckBox();
      // Filters for accepted entries start unchecked, overriding the checked default from Filter,
      // while the others stay checked.
      if (filter.isAccepted()) {
        checkBox.setSelected(false);
      }
      // The panel itself is the listener, so any checkbox click ends in filtersChanged.
      checkBox.addActionListener(this);
      add(checkBox);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    _controller.filtersChanged();
  }
}
