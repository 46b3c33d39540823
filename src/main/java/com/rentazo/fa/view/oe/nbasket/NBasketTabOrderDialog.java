/*
 * Shows a modal dialog where the user reorders a copy of the parent container's tab names and, on
 * OK, applies that order to the parent. The constructor builds the list, the move buttons and the
 * OK/Cancel panel, then blocks in setVisible(true) until the dialog is disposed. Callers therefore
 * read getOkButtonClicked() once the constructor returns. actionPerformed() dispatches on the
 * action command: the move commands shift the selected name within tabNameVector and refresh the
 * JList, while OK or Cancel close the dialog.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NBTabbedViewContainer;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

/*
* Brings up a dialog that allows to change the order of the tabs
*/

public class NBasketTabOrderDialog extends NDialog implements ActionListener {

  /**
   * The title and move labels are read once at class load. The move labels also serve as the
   * action commands that actionPerformed() compares against, since a JButton's default action
   * command is its text.
   */
  private static final ResourceHandler theStringBundle    = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String TITLE            = theStringBundle.getString("BTOD_Title");
  private static final String MOVE_UP_STRING   = theStringBundle.getString("BTOD_MoveUp");
  private static final String MOVE_DOWN_STRING = theStringBundle.getString("BTOD_MoveDown");

  /**
   * Set only in the OK branch of actionPerformed().
   */
  private boolean okButtonClicked = false;
  private final boolean bAutoOrder      = false;
  private JList jlTabOrderList = null;
  private Vector<String> tabNameVector  = null;
  private NBTabbedViewContainer tvcParent = null;

  private JButton jbMoveUpButton;
  private JButton jbMoveDownButton;
  private JPanel  jpListPanel;


  public NBasketTabOrderDialog(NBTabbedViewContainer parent, List<String> tabNames, boolean autoOrder) {
    super(parent, TITLE, true); //modal

    setResizable(false);

    tvcParent = parent;
    tabNameVector = new Vector<String>(tabNames); //to clone & avoid backreference

    jbMoveUpButton = new JButton(MOVE_UP_STRING);
    jbMoveDownButton = new JButton(MOVE_DOWN_STRING);

    // All edits happen on tabNameVector, and the parent sees nothing of them until OK passes the
    // vector to setTabNames().
    jlTabOrderList = new JList(tabNameVector);
    jlTabOrderList.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JScrollPane scrollPane = new JScrollPane(jlTabOrderList);

    jbMoveUpButton.setEnabled(true);
    jbMoveDownButton.setEnabled(true);
    jbMoveUpButton.addActionListener(this);
    jbMoveDownButton.addActionListener(this);//reorder available regardless of bAutoOrder

    getContentPane().setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());

    JPanel okCancelButtonPanel =createOkCancelButtonPanel(this, this);
    getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);

    List<Component> buttonList = new ArrayList<Component>();
    buttonList.add(jbMoveUpButton);
    buttonList.add(jbMoveDownButton);

    JPanel buttonPanel = createButtonPanel(buttonList);

    jpListPanel = new JPanel();
    JPanel emptyPanel1 = new JPanel();
    JPanel emptyPanel2 = new JPanel();
    JPanel emptyPanel3 = new JPanel();

    jpListPanel.setLayout(new BorderLayout());
    jpListPanel.add(scrollPane, BorderLayout.CENTER);
    jpListPanel.add(buttonPanel, BorderLayout.SOUTH);
    jpListPanel.add(emptyPanel1, BorderLayout.NORTH);
    jpListPanel.add(emptyPanel2, BorderLayout.WEST);
    jpListPanel.add(emptyPanel3, BorderLayout.EAST);

    mainPanel.add(jpListPanel, BorderLayout.CENTER);
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    setSize(380, 310);
    setDefaultLocation(parent);
    // Because the dialog is modal, this call blocks until dispose() runs in actionPerformed().
    setVisible(true);
  }

  public void actionPerformed(ActionEvent ae) {
    String command = ae.getActionCommand();

    boolean dispose = false;

    int selIndex;

    // OK calls alphabetizeTabs(false) on the parent, hands it the edited vector, and then
    // continues into the Cancel and move checks below rather than returning.
    if (OK_STRING.equals(command)) {
      okButtonClicked = true;

      tvcParent.alphabetizeTabs(false);
      tvcParent.setTabNames(tabNameVector);

      dispose = true;
    }

    if (CANCEL_STRING.equals(command)) {
      dispose = true;
    }

    else if (MOVE_UP_STRING.equals(command)) {
      selIndex = jlTabOrderList.getSelectedIndex();

      // Index 0 or no selection (-1) leaves the list unchanged. With [A, B, C] and C selected at
      // 2, C is removed and inserted at 1, giving [A, C, B], and the selection follows it to 1.
      if (selIndex > 0) {
        String name = tabNameVector.get(selIndex);
        tabNameVector.remove(selIndex);
        tabNameVector.add((selIndex - 1), name);
        jlTabOrderList.setListData(tabNameVector);

        jlTabOrderList.setSelectedIndex((selIndex - 1));
        jlTabOrderList.revalidate();
      }
    }

    else if (MOVE_DOWN_STRING.equals(command)) {
      selIndex = jlTabOrderList.getSelectedIndex();

      // The last row cannot move down, and -1 means nothing is selected. With [A, B, C] and A
      // selected at 0, the result is [B, A, C] with A selected at 1.
      if (selIndex >= 0 && selIndex < (tabNameVector.size() - 1)) {
        String name = tabNameVector.get(selIndex);
        tabNameVector.remove(selIndex);
        tabNameVector.add((selIndex + 1), name);
        jlTabOrderList.setListData(tabNameVector);

        jlTabOrderList.setSelectedIndex((selIndex + 1));
        jlTabOrderList.revalidate();
      }
    }

    if (dispose) {
      dispose();
    }
  }

  public boolean getOkButtonClicked() {
    return okButtonClicked;
  }
}
