/*
 * Builds the merge window around a ConfigMergeController. A horizontal split pane holds the file
 * tree in a scroll pane on the left. A column on the tree's west side holds the Refresh button and
 * the status, resolved and mark-selected panels. The action panel sits in a column on the right,
 * and a message label runs along the bottom. The controller reaches the tree and the panels
 * through the getters.
 */
package com.elnovio.tools.upgrade2.merge.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

class ConfigMergeFrame extends JFrame {
  private final ConfigMergeController _controller;

  private ConfigMergeTree _tree;

  private StatusFiltersPanel _statusFiltersPanel;
  private ResolvedFiltersPanel _resolvedFiltersPanel;
  private MarkSelectedPanel _markSelectedPanel;
  private ActionPanel _actionPanel;
  private JLabel _messageBox;

  ConfigMergeFrame(ConfigMergeController controller) {
    _controller = controller;
    createUI();
  }

  private void createUI() {
    setTitle("Elnovio Upgrader Merge");

    // The tree and panels are created before the side panes because AbstractSidePane calls
    // createComponents from its constructor, and that method reads these fields.
    _tree = new ConfigMergeTree(_controller);

    _statusFiltersPanel = new StatusFiltersPanel(_controller);
    _resolvedFiltersPanel = new ResolvedFiltersPanel(_controller);
    _markSelectedPanel = new MarkSelectedPanel(_controller);

    _actionPanel = new ActionPanel(_controller);

    _messageBox = new JLabel("");

    JPanel splitLeft = new JPanel();
    splitLeft.setLayout(new BorderLayout());
    splitLeft.add(new JScrollPane(_tree), BorderLayout.CENTER);
    splitLeft.add(createLeftPane(), BorderLayout.WEST);

    JPanel splitRight = createRightPane();

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitLeft, splitRight);
    // The divider starts 680 pixels from the left, leaving the rest of the width to the action
    // column.
    splitPane.setDividerLocation(680);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(splitPane, BorderLayout.CENTER);
    getContentPane().add(_messageBox, BorderLayout.SOUTH);
  }

  private JPanel createLeftPane() {
    JPanel refreshButtonPanel = new JPanel(new GridLayout(1, 1), false);
    JButton refreshButton = new JButton("Refresh");
    refreshButton.setToolTipText("Refresh from filesystem");
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Recompiles the merge list and reloads the accepted flags from disk.
        _controller.refreshFromFileSystem();
      }
    });
    refreshButtonPanel.add(refreshButton);

    JPanel leftPane = new AbstractSidePane() {
      @Override
      protected Component[] createComponents() {
          return new Component[]{refreshButtonPanel, _statusFiltersPanel, _resolvedFiltersPanel, _markSelectedPanel};
      }
    };

    // Only the width of 200 matters in the WEST slot of a BorderLayout; the height is stretched to
    // fit, so the 0 has no effect there.
    leftPane.setPreferredSize(new Dimension(200, 0));
    leftPane.setSize(new Dimension(200, 0));
    return leftPane;
  }

  private JPanel createRightPane() {
    JPanel rightPane = new AbstractSidePane() {
      @Override
      protected Component[] createComponents() {
        return new Component[]{_actionPanel};
      }
    };
    return rightPane;
  }

  ConfigMergeTree getTree() { return _tree; }

  StatusFiltersPanel getStatusFiltersPanel() { return _statusFiltersPanel; }

  ResolvedFiltersPanel getResolvedFiltersPanel() { return _resolvedFiltersPanel; }

  ActionPanel getActionPanel() { return _actionPanel; }

  JLabel getMessageBox() { return _messageBox; }

  /**
   * Stacks the components from createComponents top to bottom inside a 10-pixel margin, with a
   * 20-pixel gap after each.
   */
  private static abstract class AbstractSidePane extends JPanel {
    protected AbstractSidePane() {
      createUI();
    }

    /**
     * Declared final because the constructor calls it; subclasses change the content only through
     * createComponents.
     */
    protected final void createUI() {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      for (Component comp : createComponents()) {
        add(comp);
        add(Box.createVerticalStrut(20));
      }
      // The oversized strut takes up the spare height so the components stay packed at the top.
      add(Box.createVerticalStrut(Integer.MAX_VALUE));
    }

    protected abstract Component[] createComponents();
  }
}
