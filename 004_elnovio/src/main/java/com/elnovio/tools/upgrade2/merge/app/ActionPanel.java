/*
 * Shows the details of one selected merge file and the actions a user can take on it. The
 * constructor stacks a read-only detail table above a column with three buttons and a "Resolved"
 * checkbox. setMergeFileInfo stores the entry, and update() redraws everything from it: the title,
 * the table, the operate button's label, and which controls are enabled. That state comes from the
 * entry's status, its accepted flag, and whether it has a new customized file. Each button
 * listener hands its work to the controller or to the entry and then calls update(), so the panel
 * shows the new state right away. The package-private getters expose the inner components.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.elnovio.tools.upgrade2.merge.MergeFileInfo;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class ActionPanel extends JPanel {
  static final String REVIEW_OPERATION_TEXT = "Review";
  static final String VIEW_OPERATION_TEXT = "View";
  static final String MERGE_OPERATION_TEXT = "Merge";
  static final String EDIT_OPERATION_TEXT = "Edit";

  static final String DEFAULT_TITLE = "<no single file selected>";

  private final ConfigMergeController _controller;
  private JPanel _buttonPanel;
  private MergeFileInfoDetailTable _table;

  /**
   * Null means no single file is selected; update() handles that case by disabling every action.
   */
  private MergeFileInfo _info = null;

  private JButton _usePriorCustButton;
  private JButton _operateButton;
  private JButton _deleteNewCustFileButton;
  private JCheckBox _acceptedBox;

  public ActionPanel(ConfigMergeController controller) {
    _controller = controller;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(createMergeFileInfoDetailTable());
    add(createButtonPanel());
  }

  /**
   * Works only after setTitle or update() has installed a titled border, since the constructor
   * never sets one.
   */
  String getTitle() {
    return ((TitledBorder) getBorder()).getTitle();
  }

  JButton getOperateButton() {
    return _operateButton;
  }

  JButton getCopyPriorCustomizedButton() {
    return _usePriorCustButton;
  }

  JButton getDeleteNewCustomizedButton() {
    return _deleteNewCustFileButton;
  }

  JCheckBox getAcceptedBox() {
    return _acceptedBox;
  }

  /**
   * Reads the nested table's private fields directly, which Java allows for a nested class inside
   * its enclosing class.
   */
  JLabel getStatus() {
    return _table._status;
  }

  JTextField getNewBaseFile() {
    return _table._newBaseFile;
  }

  JTextField getPriorCustomizedFile() {
    return _table._priorCustomizedFile;
  }

  JTextField getPriorBaseFile() {
    return _table._priorBaseFile;
  }

  JTextField getNewCustomizedFile() {
    return _table._newCustomizedFile;
  }

  void setTitle(String title) {
    setBorder(BorderFactory.createTitledBorder(title));
  }

  public void setMergeFileInfo(MergeFileInfo info) {
    _info = info;
    update();
  }

  /**
   * Must run after the constructor, because it uses _table and every button field.
   */
  public void update() {
    _table.setMergeFileInfo(_info);
    if (_info != null) {
      setTitle(_info.getName());

      _acceptedBox.setEnabled(true);

      // Once a new customized file exists, the operate button offers "Review" whatever the status.
      // For example, BOTH_EDIT shows "Review" with that file present and "Merge" without it.
      boolean alreadyMerged = _info.getNewCustFile() != null;
      if (alreadyMerged) {
        _operateButton.setText(REVIEW_OPERATION_TEXT);
      } else {
        // Groups the statuses into three labels: View, Edit and Merge. Any status constant not
        // listed here throws, so a newly added status must be placed in one of the groups.
        switch (_info.getStatus()) {
          case NO_CHANGE:
          case GW_EDIT:
          case GW_ADD:
          case GW_DELETE:
          case Unmergeable:
            _operateButton.setText(VIEW_OPERATION_TEXT);
            break;

          case CUSTOMER_EDIT:
          case CUSTOMER_ADD:
          case EDIT_DELETE:
            _operateButton.setText(EDIT_OPERATION_TEXT);
            break;

          case BOTH_EDIT:
          case BOTH_ADD:
            _operateButton.setText(MERGE_OPERATION_TEXT);
            break;

          default:
            throw new IllegalStateException("Unexpected merge file status: " + _info.getStatus());
        }
      }
      // An Unmergeable entry disables all three buttons even when it is not accepted, but the
      // checkbox stays usable and mirrors the flag.
      if (_info.getStatus() == MergeFileStatus.Unmergeable) {
        _operateButton.setEnabled(false);
        _acceptedBox.setSelected(_info.isAccepted());
        _usePriorCustButton.setEnabled(false);
        _deleteNewCustFileButton.setEnabled(false);
      }
      else {
        // Accepting an entry locks the operate, copy and delete actions until it is unchecked
        // again.
        _operateButton.setEnabled(!_info.isAccepted());
        _acceptedBox.setSelected(_info.isAccepted());
        if (_info.isAccepted()) {
          _usePriorCustButton.setEnabled(false);
          _deleteNewCustFileButton.setEnabled(false);
        } else {
          // The copy action is offered only before a merge exists and only for customer or complex
          // changes. The delete action is offered only when a new customized file exists, so at
          // most one of the two is enabled at a time.
          _usePriorCustButton.setEnabled(!alreadyMerged && (_info.getStatus().isCustomerChange() || _info.getStatus().isComplexChange()));
          _deleteNewCustFileButton.setEnabled(alreadyMerged);
        }
      }
    } else {
      // Uses the same text as DEFAULT_TITLE, resets the label to "Review", and disables every
      // control, including the checkbox.
      setBorder(BorderFactory.createTitledBorder("<no single file selected>"));
      _operateButton.setText(REVIEW_OPERATION_TEXT);
      _operateButton.setEnabled(false);
      _usePriorCustButton.setEnabled(false);
      _deleteNewCustFileButton.setEnabled(false);
      _acceptedBox.setEnabled(false);
    }
  }

  private JPanel createMergeFileInfoDetailTable() {
    _table = new MergeFileInfoDetailTable();
    return _table;
  }

  private JPanel createButtonPanel() {
    // Five rows hold one filler label, three buttons and the checkbox. The second argument turns
    // off double buffering.
    _buttonPanel = new JPanel(new GridLayout(5, 1), false);

    // helps act as a gutter for the buttons
    _buttonPanel.add(new JLabel());

    // The starting label "Edit" is replaced by the first update() call.
    _operateButton = newButton(EDIT_OPERATION_TEXT, "View the file and/or changes and possibly merge/edit",
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // Passes the current entry. update() keeps this button disabled while the entry is
                // null.
                _controller.invokeUIApp(_info);
              }
            }
    );

    _usePriorCustButton = newButton("Copy prior customized", "Copy the prior customized file to the configuration module",
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // Copies the entry's prior customized file. update() then re-reads the entry, so
                // the labels and enabled states follow whatever the copy changed.
                _controller.copyToNewCustomerModule(_info, _info.getOldCustFile());
                update();
              }
            }
    );

    _deleteNewCustFileButton = newButton("Delete new customized", "Delete the file in the configuration module",
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // Deletes the new customized file from the controller's new configuration module,
                // then refreshes. With no new file, update() offers "Copy prior customized" again
                // where the status allows it.
                _info.deleteNewCustomerFile(_controller.getNewAppConfigConfigurationModule());
                update();
              }
            }
    );

    _acceptedBox = new JCheckBox("Resolved");
    _acceptedBox.setToolTipText("Whether or not this file is accepted as resolved in the current state");
    _acceptedBox.addActionListener(
            new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                // Stores the flag on the entry before saving, so the saved flags include this
                // change. It then asks the controller to update instead of refreshing only this
                // panel.
                _info.setAccepted(_acceptedBox.isSelected());
                _controller.saveAcceptedFlagsToFile();
                _controller.update();
              }
            }
    );
    // Added last, so the checkbox takes the fifth grid row, below the three buttons.
    _buttonPanel.add(_acceptedBox);
    return _buttonPanel;
  }

  /**
   * Appends each button to _buttonPanel in call order, so the order of the newButton calls fixes
   * the on-screen order. _buttonPanel must already exist when this runs.
   */
  private JButton newButton(String text, String tooltip, ActionListener listener) {
    JButton button = new JButton(text);
    button.setToolTipText(tooltip);
    button.addActionListener(listener);
    _buttonPanel.add(button);
    return button;
  }

  /**
   * Two seven-row grids side by side, with captions on the left and values on the right.
   */
  static class MergeFileInfoDetailTable extends JPanel {
    private JLabel _statusLabel = new JLabel("Status:  ", SwingConstants.RIGHT);
    private JLabel _hasNewBaseLabel = new JLabel("New base file:  ", SwingConstants.RIGHT);
    private JLabel _hasPriorCustomizedLabel = new JLabel("Prior customized file:  ", SwingConstants.RIGHT);
    private JLabel _hasPriorBaseLabel = new JLabel("Prior base file:  ", SwingConstants.RIGHT);
    private JLabel _hasNewCustomizedLabel = new JLabel("New customized file:  ", SwingConstants.RIGHT);
    private JLabel _resolvedLabel = new JLabel("Resolved:  ", SwingConstants.RIGHT);
    private JLabel _status = new JLabel();
    private JTextField _newBaseFile = createUneditableTextField();
    private JTextField _priorCustomizedFile = createUneditableTextField();
    private JTextField _priorBaseFile = createUneditableTextField();
    private JTextField _newCustomizedFile = createUneditableTextField();

    /**
     * The rows of the two grids must correspond one to one, including the filler rows, or captions
     * and values would drift out of line.
     */
    private MergeFileInfoDetailTable() {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      JPanel labels = new JPanel();
      labels.setLayout(new GridLayout(7, 1));
      add(labels);
      JPanel values = new JPanel();
      values.setLayout(new GridLayout(7, 1));
      add(values);

      labels.add(_statusLabel);
      labels.add(new JLabel()); // filler line
      labels.add(_hasNewBaseLabel);
      labels.add(_hasPriorCustomizedLabel);
      labels.add(_hasPriorBaseLabel);
      labels.add(new JLabel()); // filler line
      labels.add(_hasNewCustomizedLabel);

      values.add(_status);
      values.add(new JLabel()); // filler line
      values.add(_newBaseFile);
      values.add(_priorCustomizedFile);
      values.add(_priorBaseFile);
      values.add(new JLabel()); // filler line
      values.add(_newCustomizedFile);
    }

    /**
     * Null disables every caption and hides every value. Otherwise it fills the status and the
     * four file paths and makes them visible.
     */
    public void setMergeFileInfo(MergeFileInfo info) {
      if (info != null) {
        _statusLabel.setEnabled(true);
        _hasNewBaseLabel.setEnabled(true);
        _hasPriorCustomizedLabel.setEnabled(true);
        _hasPriorBaseLabel.setEnabled(true);
        _hasNewCustomizedLabel.setEnabled(true);
        _resolvedLabel.setEnabled(true);

        _status.setText(info.getStatus().toString());
        _status.setVisible(true);
        // A missing file shows as an empty but visible field. For example, an entry with no new
        // base file still shows a blank path row.
        _newBaseFile.setText(info.getNewBaseFile() != null ? info.getNewBaseFile().toCanonicalPath() : "");
        _newBaseFile.setVisible(true);
        _priorCustomizedFile.setText(info.getOldCustFile() != null ? info.getOldCustFile().toCanonicalPath() : "");
        _priorCustomizedFile.setVisible(true);
        _priorBaseFile.setText(info.getOldBaseFile() != null ? info.getOldBaseFile().toCanonicalPath() : "");
        _priorBaseFile.setVisible(true);
        _newCustomizedFile.setText(info.getNewCustFile() != null ? info.getNewCustFile().toCanonicalPath() : "");
        _newCustomizedFile.setVisible(true);
      }
      else {
        _statusLabel.setEnabled(false);
        _hasNewBaseLabel.setEnabled(false);
        _hasPriorCustomizedLabel.setEnabled(false);
        _hasPriorBaseLabel.setEnabled(false);
        _hasNewCustomizedLabel.setEnabled(false);
        _resolvedLabel.setEnabled(false);

        _status.setVisible(false);
        _newBaseFile.setVisible(false);
        _priorCustomizedFile.setVisible(false);
        _priorBaseFile.setVisible(false);
        _newCustomizedFile.setVisible(false);
      }
    }

    /**
     * The fields are not editable, but Swing still lets the user select and copy the path text.
     */
    private JTextField createUneditableTextField() {
      JTextField field = new JTextField();
      field.setEditable(false);
      return field;
    }
  }

}
