package com.rentazo.fa.view.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Rename dialog for plugins.
 */

public class PluginRenameDialog extends NDialog implements ActionListener {

  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  protected static final String LABEL_STRING = theStringBundle.getString("ARD_PluginName");
  protected static final String TITLE = theStringBundle.getString("ARD_RenameTitle");
  protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
  protected static final String OK_STRING = theStringBundle.getString("OK_Str");
  protected JButton okButton;
  protected JButton cancelButton;
  protected JTextField enterNewName;
  protected boolean okButtonClicked = false;
  protected NeoAction createdAction;
  protected static String newName = "";
  protected String pluginVarietyName;
  protected String[] illegalNames = new String[0];

/**
   * Creates new PluginRenameDialog.
   * @param name The name already in use.
   * @param pluginVarietyName The type of plugin being renamed.
   * @param parent The parent of the dialog.
   * @param modal Whether or not the dialog is modal.
   * @param illegalNames Names that may not be chosen.
   */
  public PluginRenameDialog(Container parent, String name, String pluginVarietyName, boolean modal, String [] illegalNames) {
    // The variety name is joined straight onto the localized title with no separator added here.
    super(parent, TITLE + pluginVarietyName, modal);
    this.pluginVarietyName = pluginVarietyName;
    this.illegalNames = illegalNames;
    // This sorts the caller's array in place, because binarySearch in verifyName only gives
    // correct answers on a sorted array. A null array throws here, and so does a null entry among
    // several.
    Arrays.sort(this.illegalNames);
    initComponents(name);
    pack();
    setDefaultLocation(parent);
    installKeyboardActions(okButton, cancelButton);
    // For a modal dialog this call blocks until dispose, so callers should read getOkButtonClicked
    // and getNewName after the constructor returns.
    setVisible(true);

  }

  /**
   * Initializes display components.
   * @param name Default name to display in text field.
   */
  private void initComponents(String name) {
    enterNewName = new JTextField(name);
    enterNewName.setColumns(25);
    // Selecting the default text lets the first keystroke replace the old name outright.
    enterNewName.selectAll();
    JLabel nameLabel = new JLabel(pluginVarietyName + LABEL_STRING);
    CellConstraints cell = new CellConstraints();
    JPanel mainPanel = new JPanel(new FormLayout("6dlu, default, 5dlu, fill:default:grow, 6dlu", "10dlu, default, 10dlu"));

    mainPanel.add(nameLabel, cell.xy(2, 2));
    mainPanel.add(enterNewName, cell.xy(4, 2));

    //create the buttons
    okButton = new JButton(OK_STRING);
    cancelButton = new JButton(CANCEL_STRING);

    FormLayout buttonLayout = new FormLayout("6dlu:grow, default, 5dlu, default, 6dlu", "1dlu, default, 1dlu");

    buttonLayout.addGroupedColumn(2);
    buttonLayout.addGroupedColumn(4);

    JPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);

    buttonPanel.add(okButton, cell.xy(2, 2));
    buttonPanel.add(cancelButton, cell.xy(4, 2));

    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
    enterNewName.getDocument().addDocumentListener(new NewNameDocListener());

    //add properties and ActionListener objects
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

  }


  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();

    // A JButton's action command defaults to its label, so only the OK button matches. Any other
    // source just closes the dialog and leaves newName as it was.
    if (OK_STRING.equals(command)) {
      // newName is static, so this value is shared with every other instance of this dialog.
      newName = enterNewName.getText();
      okButtonClicked = true;
    }
    // dispose of this dialog if oked or canceled
    dispose();
  }

  /**
   * Access method to return pressed OK button state.
   *
   * @return <b>true</b> if OK button was pressed otherwise <b>false</b>.
   */
  public boolean getOkButtonClicked() {
    return okButtonClicked;
  }

  /**
   * Access method to return current New Name setting.
   *
   * @return <b>String</b> new name the user chose
   */
  public String getNewName() {
    return newName;
  }

  public void verifyName() {
    String name = enterNewName.getText();
    // This is an exact, case-sensitive match, and a negative index means the name is not in the
    // list. OK stays disabled while the text equals a forbidden name.
    int index = Arrays.binarySearch(illegalNames, name);
    okButton.setEnabled(index < 0);
  }

  /**
   * Listens for change to the new name field.
   */
  class NewNameDocListener implements DocumentListener {

    /**
     * All three document events re-check the name, so typing, deleting and pasting are all
     * covered.
     */
    public void insertUpdate(DocumentEvent e) {
      verifyName();
    }

    public void changedUpdate(DocumentEvent e) {
      verifyName();
    }

    public void removeUpdate(DocumentEvent e) {
      verifyName();
    }

  }
}
