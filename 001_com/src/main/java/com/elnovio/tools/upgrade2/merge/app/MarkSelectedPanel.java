/*
 * Puts two buttons into a titled panel that stacks them in a two-row grid. Each click forwards to
 * a bulk operation on the controller for the highlighted files. One button copies and marks them
 * resolved, and the other marks them unresolved.
 */
package com.elnovio.tools.upgrade2.merge.app;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

class MarkSelectedPanel extends JPanel {
  private final ConfigMergeController _controller;

  public MarkSelectedPanel(ConfigMergeController controller) {
    // The false argument turns off double buffering for this panel.
    super(new GridLayout(2, 1), false);

    _controller = controller;

    setBorder(BorderFactory.createTitledBorder("Bulk Action"));

    JButton acceptSelected = new JButton("Copy/Mark Resolved");
    acceptSelected.setToolTipText("Copy and resolve applicable highlighted files");
    acceptSelected.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        _controller.copyAndAcceptSelectedInfos();
      }
    });
    add(acceptSelected);

    JButton unacceptedSelected = new JButton("Mark Unresolved");
    unacceptedSelected.setToolTipText("Unresolve highlighted files");
    unacceptedSelected.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        _controller.unacceptSelectedInfos();
      }
    });
    add(unacceptedSelected);
  }
}
