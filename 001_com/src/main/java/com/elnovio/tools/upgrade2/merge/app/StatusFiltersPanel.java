/*
 * Builds a titled panel with one checkbox for each status filter in the controller's shared map,
 * followed by "Select all" and "Deselect all" buttons. Each checkbox toggle and each button click
 * ends with the controller's filtersChanged.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class StatusFiltersPanel extends JPanel implements ActionListener {
  private final ConfigMergeController _controller;

  public StatusFiltersPanel(ConfigMergeController controller) {
    // The grid has one row per MergeFileStatus value plus two rows for the buttons; e.g. 11
    // statuses give 13 rows.
    super(new GridLayout(MergeFileStatus.values().length + 2, 1), false);

    _controller = controller;

    setBorder(BorderFactory.createTitledBorder("Change status"));

    // The checkboxes belong to the filter objects in the controller's static map; this panel only
    // places them and listens to them.
    for (Filter.Status filter : ConfigMergeController.STATUS_FILTERS.values()) {
      JCheckBox checkBox = filter.getCheckBox();
      checkBox.addActionListener(this);
      add(checkBox);
    }

    JButton selectAll = new JButton("Select all");
    selectAll.setToolTipText("Select all above change status filters");
    selectAll.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // filtersChanged is called right after the bulk state change rather than left to the
        // checkbox listeners.
        _controller.setAllFiltersState(true);
        _controller.filtersChanged();
      }
    });
    add(selectAll);

    JButton deselectAll = new JButton("Deselect all");
    deselectAll.setToolTipText("Deselect all above change status filters");
    deselectAll.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        _controller.setAllFiltersState(false);
        _controller.filtersChanged();
      }
    });
    add(deselectAll);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    _controller.filtersChanged();
  }
}
