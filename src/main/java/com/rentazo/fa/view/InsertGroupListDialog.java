/*
 * Shows a group list with OK and Cancel buttons, and enables OK only while the list has a
 * selection. The constructor builds the components, positions the dialog, sets the default button
 * and syncs the button state before showing it. Both buttons dispose the dialog, and only OK sets
 * the flag, so callers read okButtonPressed() and getSelectedValues() once it is gone.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.qw.GroupListPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InsertGroupListDialog extends NDialog implements ActionListener, ListSelectionListener
{
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  /**
   * The OK and Cancel labels also serve as the action commands matched in actionPerformed, because
   * a JButton's action command defaults to its text.
   */
  protected final static String GROUP_LIST_TITLE = theStringBundle.getString("GLD_Title");
  protected final static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
  protected final static String OK_STRING = theStringBundle.getString("OK_Str");
  protected GroupListPane groupListPane;
  protected JScrollPane groupScrollPane;
  protected JButton doneButton;
  protected JButton insertButton;
  /**
   * Only the OK branch sets this, so it stays false after Cancel or after the window is closed
   * some other way.
   */
  protected boolean okButtonPressed = false;

  public InsertGroupListDialog(Container frame, boolean modal)
  {
    super(frame, GROUP_LIST_TITLE, modal);
    addComponents();
    setDefaultLocation(frame);
    // The insert button becomes the default button, so Enter triggers it, but only while
    // adjustButtons has left it enabled.
    installDefaultButton(this, insertButton);
    // The state is synced before setVisible so OK starts disabled when nothing is selected.
    adjustButtons();
    setVisible(true);
  }

  protected void addComponents()
  {
    getContentPane().setLayout(new BorderLayout());
    groupListPane = new GroupListPane();
    doneButton = new JButton(CANCEL_STRING);
    insertButton = new JButton(OK_STRING);
    // Each selection change feeds valueChanged, which re-runs adjustButtons.
    groupListPane.getGroupList().addListSelectionListener(this);
    doneButton.addActionListener(this);
    insertButton.addActionListener(this);
    List<JButton> buttonList = new ArrayList<JButton>();
    buttonList.add(insertButton);
    buttonList.add(doneButton);
    JPanel buttonPanel = createButtonPanel(buttonList);
    // There is a 10px margin on every side of one growing cell at (2,2), and the [200px,default]
    // bound keeps the list column at least 200px wide.
    JPanel mainPanel = new JPanel(new FormLayout("10px, fill:[200px,default]:grow, 10px", "10px, fill:default:grow, 10px"));
    CellConstraints cell = new CellConstraints();
    mainPanel.add(groupListPane, cell.xy(2, 2));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // pack runs here so the dialog has its real size before setDefaultLocation places it.
    pack();
  }

  protected void adjustButtons()
  {
    // A negative index is treated as no selection, which disables the insert button.
    int index = groupListPane.getSelectedIndex();
    if (index >= 0)
    {
      insertButton.setEnabled(true);
    }
    else
    {
      insertButton.setEnabled(false);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae)
  {
    String command = ae.getActionCommand();
    // The command is the clicked button's label, so this compares against the same bundle strings
    // used to build the buttons.
    if (command.equals(CANCEL_STRING))
    {
      dispose();
    }
    else if (command.equals(OK_STRING))
    {
      okButtonPressed = true;
      dispose();
    }
  }

  public Object[] getSelectedValues()
  {
    // This delegates to the pane held in a field, so it still answers after the dialog has been
    // disposed.
    return groupListPane.getSelectedItems();
  }

  public boolean okButtonPressed()
  {
    return okButtonPressed;
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Events fired while a selection is still being dragged are skipped, so the buttons update
    // once the selection settles.
    if (!(e.getValueIsAdjusting()))
    {
      adjustButtons();
    }
  }
}
