/*
 * Swing editor that, while its constructor runs, asks for a properties file, loads it, shows its
 * keys as a JTree built from a PropertyTree, and offers a Save button. The Properties object
 * loaded at startup is kept in prop_, and that object is what Save writes. Saving stores the
 * properties to a temp file, reads the lines back, sorts them and writes them to the chosen
 * target, so the output is ordered line by line. Cancelling a dialog is tolerated: load yields
 * empty properties and save does nothing.
 */
package com.elnovio.tools.helper.displayproperty;

import gw.api.system.PLDependenciesGateway;
import gw.pl.util.FileUtil;
import gw.pl.util.PropertyTree;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class DisplayPropertyJFrame extends JFrame {
  private Properties prop_;

  public DisplayPropertyJFrame() {
    super("Display Property Editor");
    addWindowListener(new ExitListener());
    Container content = getContentPane();

    // The file dialog is modal, so construction waits for the user's choice before the tree is
    // built and the window is shown.
    prop_ = loadPropertiesFile();
    PropertyTree pt = new PropertyTree(prop_);

    DefaultMutableTreeNode root = makeTreeFromPropertyTree(pt);

    JButton button = new JButton("Save");
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        doFileSave(prop_);
      }
    });

    TreeModel tm = new DefaultTreeModel(root);
    JTree tree = new JTree(tm);

    tree.setDragEnabled(true);

    content.add(button, "North");
    content.add(new JScrollPane(tree), "Center");
    setSize(275, 300);
    setVisible(true);
  }

  /**
   * Builds the tree depth-first: each PropertyTree level becomes a PropertyTreeTreeNode, built
   * around a node labelled with its key, with the PropertyTree as its user object and one child
   * per entry from its iterator.
   */
  private DefaultMutableTreeNode makeTreeFromPropertyTree(PropertyTree pt) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(pt.getKey());

    PropertyTreeTreeNode pttn = new PropertyTreeTreeNode(node);
    pttn.setUserObject(pt);

    Iterator<PropertyTree> iterator = pt.iterator();
    while (iterator.hasNext()) {
      PropertyTree propertyTree = iterator.next();
      pttn.add(makeTreeFromPropertyTree(propertyTree));
    }

    return pttn;
  }


  private Properties loadPropertiesFile() {
    // Let the user pick a properties file and load it

    FileDialog fDialog = new FileDialog(this, "Load Properties File");
    fDialog.setMode(FileDialog.LOAD);
    fDialog.setVisible(true);

    // getFile is null when the dialog was cancelled, so the editor starts with empty properties.
    if (fDialog.getFile() == null) {
      return new Properties();
    }
    File file = new File(fDialog.getDirectory(), fDialog.getFile());
    Properties prop = new Properties();
    try {
      FileInputStream fis = new FileInputStream(file);
      prop.load(fis);
      fis.close();
    } catch (IOException e) {
      // A read failure is only printed; whatever entries were loaded before it are returned and
      // the editor still opens.
      e.printStackTrace();
    }
    return prop;
  }

  private void doFileSave(Properties prop) {
    FileDialog fDialog = new FileDialog(this, "Save Properties File");
    fDialog.setMode(FileDialog.SAVE);
    fDialog.setVisible(true);

    String directory = fDialog.getDirectory();
    String filename = fDialog.getFile();
    // Cancelled save: nothing is written.
    if (filename == null) {
      return;
    }

    savePropertiesFile(prop, directory, filename);
  }

  private void savePropertiesFile(Properties prop, String directory, String filename) {
    // Store the properties to a temp file, then write its lines sorted to the target file
    File file = new File(directory, filename);
    try {
      // The temp name prefix joins the target name and the clock time; the suffix has no dot, so
      // it is appended as plain 'properties'.
      File tmpFile = File.createTempFile(filename + PLDependenciesGateway.getSystemClock().getDateTime().getTime(), "properties");
      FileOutputStream fos = new FileOutputStream(tmpFile);
      // store escapes keys and values and always writes a timestamp comment line, even with a null
      // comment; that line is then sorted with the entries.
      prop.store(fos, null);
      fos.close();

      Reader fr = FileUtil.getFileReader(tmpFile);
      BufferedReader br = new BufferedReader(fr);
      List<String> list = new ArrayList<String>();
      try {
        for (String line = br.readLine(); line != null; line = br.readLine()) {
          list.add(line);
        }
      } finally {
        br.close();
        // The temp file is deleted even if reading it fails.
        tmpFile.delete();
      }
      // Plain string order of whole lines, so entries follow their escaped key text, and the '#'
      // comment line sorts ahead of keys starting with letters or digits.
      Collections.sort(list);

      // createNewFile returns false when the target already exists; an existing file is
      // overwritten. Any other failure throws, and the RuntimeException is not caught below.
      boolean fileSuccess = file.createNewFile();
      if (!fileSuccess && !file.isFile()) {
        throw new RuntimeException("Failed to create file: " + file.getAbsolutePath());
      }

      Writer fw = FileUtil.getFileWriter(file);
      try {
        for (String s : list) {
          fw.write(s);
          String eol = System.getProperty("line.separator");
          fw.write(eol);
        }
      } finally {
        fw.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      // IO failures are printed and also reported in an error dialog naming the target path.
      JOptionPane.showMessageDialog(this, "Failed to save " + file.getAbsolutePath() + ": " + e.getMessage(),
          "Save Failed", JOptionPane.ERROR_MESSAGE);
    }
  }
}
