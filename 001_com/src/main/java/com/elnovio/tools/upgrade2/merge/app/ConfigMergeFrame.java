/*
 * Builds the main merge window: a horizontal split with the file tree and a column of refresh and
 * filter controls on the left, the action panel on the right, and a message label along the
 * bottom. Each child panel is built from the same controller, and the package-level getters let
 * code holding the frame reach the tree, filter panels, action panel and message label after
 * construction. Both side columns come from one nested helper that stacks the components it is
 * given vertically with fixed gaps.
 */
package com.elnovio.tools.upgrade2.merge.app;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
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

class ConfigMergeFrame extends JFrame
{
  private final ConfigMergeController _controller;

  private ConfigMergeTree _tree;
  private StatusFiltersPanel _statusFiltersPanel;
  private ResolvedFiltersPanel _resolvedFiltersPanel;
  private MarkSelectedPanel _markSelectedPanel;
  private ActionPanel _actionPanel;
  private JLabel _messageBox;

  ConfigMergeFrame(ConfigMergeController controller)
  {
    // The controller must be stored before createUI runs, because every child panel and the
    // refresh listener are built from it.
    _controller = controller;
    createUI();
  }

  private void createUI()
  {
    setTitle("Contoso Upgrader Merge");

    // The child panels must exist before the side panes are built, since AbstractSidePane calls
    // createComponents from its constructor and these anonymous subclasses read the fields at that
    // moment.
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
    // The divider starts 680 pixels from the left edge, which is the tree side's initial width.
    splitPane.setDividerLocation(680);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(splitPane, BorderLayout.CENTER);
    getContentPane().add(_messageBox, BorderLayout.SOUTH);
  }

  private JPanel createLeftPane()
  {
    final JPanel refreshButtonPanel = new JPanel(new GridLayout(1, 1), false);
    JButton refreshButton = new JButton("Refresh");
    refreshButton.setToolTipText("Refresh from filesystem");
    refreshButton.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          try {
            // The refresh runs on the calling thread, and the finally block restores the default
            // cursor even when refreshFromFileSystem throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _controller.refreshFromFileSystem();
          } finally {
            setCursor(Cursor.getDefaultCursor());
          }
        }
      });
    refreshButtonPanel.add(refreshButton);

    // createComponents runs inside the AbstractSidePane constructor, so this anonymous class can
    // only use values already set: the final local panel and the outer fields assigned in
    // createUI.
    JPanel leftPane = new AbstractSidePane()
    {
      @Override
      protected Component[] createComponents()
      {
        return new Component[] { refreshButtonPanel, _statusFiltersPanel, _resolvedFiltersPanel, _markSelectedPanel };
      }
    };
    // Under BorderLayout.WEST only the preferred width of 200 matters; the zero height is replaced
    // by the container's height.
    leftPane.setPreferredSize(new Dimension(200, 0));
    leftPane.setSize(new Dimension(200, 0));
    return leftPane;
  }

  private JPanel createRightPane()
  {
    JPanel rightPane = new AbstractSidePane()
    {
      @Override
      protected Component[] createComponents()
      {
        return new Component[] { _actionPanel };
      }
    };
    return rightPane;
  }

  ConfigMergeTree getTree()
  {
    return _tree;
  }

  StatusFiltersPanel getStatusFiltersPanel()
  {
    return _statusFiltersPanel;
  }

  ResolvedFiltersPanel getResolvedFiltersPanel()
  {
    return _resolvedFiltersPanel;
  }

  ActionPanel getActionPanel()
  {
    return _actionPanel;
  }

  JLabel getMessageBox()
  {
    return _messageBox;
  }

  /**
   * Calls the subclass's createComponents from its own constructor, so a subclass must not depend
   * on its own instance fields, which are not yet initialized then.
   */
  private static abstract class AbstractSidePane extends JPanel
  {
    protected AbstractSidePane()
    {
      createUI();
    }

    protected final void createUI()
    {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      for (Component comp : createComponents())
      {
        add(comp);
        // A 20-pixel gap follows every component, including the last one.
        add(Box.createVerticalStrut(20));
      }

      // A trailing strut whose height is Integer.MAX_VALUE follows the last gap, filling the
      // column below the stacked components.
      add(Box.createVerticalStrut(Integer.MAX_VALUE));
    }

    protected abstract Component[] createComponents();
  }
}
