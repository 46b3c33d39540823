/*
 * A dialog for creating or editing a change-ticket action. It wraps a ChangeTicketActionPanel with
 * Finish and Cancel buttons, shows itself from the main constructor and records which button
 * closed it. Callers construct it, call getOkButtonClicked (which after Finish also has the panel
 * update the action name), then call updateValues to copy the panel into a ChangeTicketAction. The
 * second constructor only calls the superclass, so the panel stays null and okButtonClicked stays
 * false until a button event arrives.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ChangeTicketActionCreateEditDialog extends NDialog implements ActionListener {
    protected static ResourceHandler mainStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    
    /**
     * Serves both as the button text and as the command matched in actionPerformed; a JButton's
     * action command defaults to its text.
     */
    protected static final String FINISH_STRING = mainStringBundle.getString("Finish_Str");
    protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");
    
    protected static final String TITLE = theStringBundle.getString("CTACD_Title");
    
    protected ChangeTicketActionPanel changeTicketActionPanel;
    protected boolean           okButtonClicked = false;
    protected JButton           okButton;
    
    
    public ChangeTicketActionCreateEditDialog(Container parent, NeoPlugin action) {
      // The third argument true requests a modal dialog, matching the modal parameter of the other
      // constructor.
      super(parent, TITLE, true);

      okButton = new JButton(FINISH_STRING);
      JButton cancelButton = new JButton(CANCEL_STRING);
      okButton.setName("button.ok");
      cancelButton.setName("button.cancel");
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      
      getContentPane().setLayout(new BorderLayout());

      List<JButton> buttonList = new ArrayList<JButton>();
      buttonList.add(okButton);
      buttonList.add(cancelButton);

      JPanel buttonPanel = createButtonPanel(buttonList);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Given the dialog and the OK button, so the panel can work with that button.
      changeTicketActionPanel = new ChangeTicketActionPanel(this, okButton, action);

      getContentPane().add(changeTicketActionPanel, BorderLayout.CENTER);

      installKeyboardActions(okButton, cancelButton);

      // pack sizes the dialog to its content before it is positioned; with a null parent, no
      // default location is set.
      pack();
      if (parent != null)
        setDefaultLocation(parent);
      // Shown last. On a modal dialog, setVisible returns only after dispose, so the constructor
      // ends with okButtonClicked already set.
      setVisible(true);
    }

    public ChangeTicketActionCreateEditDialog(Frame parent, String title, boolean modal) {
      super(parent, title, modal);
    }
    
    /**
     * Any command other than the Finish text counts as not OK, Cancel included, and both buttons
     * close the dialog.
     */
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      if (FINISH_STRING.equals(command)) {
        okButtonClicked = true;
      }
      else {
        okButtonClicked = false;
      }
      dispose();
    }

    /**
     * Not a plain getter: each call after Finish asks the panel to update the action name again.
     */
    public boolean getOkButtonClicked() {
      if (okButtonClicked) {
        // SAVE THE CHANGES THE USER MADE - UPDATE THE CBO NAME IF NECESSARY
        changeTicketActionPanel.updateActionNameIfChanged();
      }
      return okButtonClicked;
    }

    public void updateValues(ChangeTicketAction action) {
      // With no panel, as after the second constructor, the action is left untouched.
      if (changeTicketActionPanel != null) {
        changeTicketActionPanel.updateActionFromPanel(action);
      }
      System.out.println(action.getAttributes());
    }

    public JButton getOKButton() {
      return okButton;
    }

    // test
    public static void main(String[] args) {
      try {
        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch (Exception e) {}

      JFrame frame = new JFrame();
      frame.getContentPane().setLayout(new BorderLayout());
      frame.setSize(400, 500);
      frame.setVisible(true);

      ChangeTicketActionCreateEditDialog actionPanelDialog = new ChangeTicketActionCreateEditDialog(frame, null);

      if (actionPanelDialog.getOkButtonClicked()) {
      }
    }
  }
