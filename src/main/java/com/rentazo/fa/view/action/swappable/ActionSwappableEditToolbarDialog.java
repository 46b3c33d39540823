/*
 * Shows a dialog for creating or editing a named toolbar of action buttons. It has a name field on
 * top, an editable ActionButtonListPanel in the middle, and New, OK and Cancel buttons along the
 * bottom. The constructor builds everything and, when both a name and a uID are given, loads that
 * toolbar's stored layout from the master user's settings collection 32; then it shows the dialog.
 * A single actionPerformed routes all three buttons by action command: New adds a button to the
 * panel, OK checks a new toolbar's name against the stored toolbars, and anything else closes.
 * Callers read the outcome afterwards through getOkButtonClicked, getToolbarName, getUID and
 * getActionListPanel.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ActionSwappableEditToolbarDialog extends NDialog implements ActionListener {

    /**
     * These strings are resolved once, when the class loads. The dialog title and the name-exists
     * title and message are format patterns that are filled in with String.format.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static String EDIT_TOOLBAR_TITLE = theStringBundle.getString("ASETD_Dialog_Title");
    private static String TOOLBAR_NAME_STRING = theStringBundle.getString("ASETD_Toolbar_Name");
    private static String NEW_TOOLBAR_STRING = theStringBundle.getString("ASETD_New_Toolbar");
    private static String NEW_BUTTON_STRING = theStringBundle.getString("ASETD_New_AddButton");
    private static String NO_NAME_ERROR_TITLE = theStringBundle.getString("ASETD_No_Name_Error_Title");
    private static String NO_NAME_ERROR_MESSAGE = theStringBundle.getString("ASETD_No_Name_Error_Message");
    private static String NAME_EXISTS_ERROR_TITLE = theStringBundle.getString("ASETD_Name_Exists_Error_Title");
    private static String NAME_EXISTS_ERROR_MESSAGE = theStringBundle.getString("ASETD_Name_Exists_Error_Message");
    /**
     * Starts false, so a dialog closed without any button also reads false. OK sets it true, and
     * any command other than New or OK sets it false.
     */
    private boolean okButtonClicked = false;
    /**
     * Fixed in the constructor: it is false only when both a name and a uID were passed in.
     */
    private final boolean isNew;
    private JButton okButton;
    private JButton newButton;
    private JButton cancelButton;
    /**
     * Set only for an existing toolbar. getUID returns it when isNew is false.
     */
    private String uID;
    private JTextField toolbarNameTF;
    private ActionButtonListPanel actionPanel;

    public ActionSwappableEditToolbarDialog(Container parent, Dialog.ModalityType modal, String name, String uID) {
        // A null name puts the new-toolbar string into the title pattern, so the pattern gets a
        // value either way.
        super(parent, String.format(EDIT_TOOLBAR_TITLE, name != null ? name : NEW_TOOLBAR_STRING), modal);
        //use the parent icon if available otherwise this dialog won't get an icon on the toolbar.
        List<Image> imageList = getIconImages();
        if(imageList.isEmpty()){
            Container parent2 = View.getFirstParentWithAnIcon(parent);
            // The found container is used only if it is a Window, because only windows carry icon
            // images.
            if(parent2 instanceof Window)
            {
                imageList = ((Window)parent2).getIconImages();
                setIconImages(imageList);
            }
        }  
        // The panel registers the three button types below and starts in edit mode. The dialog's
        // own parent is passed on as the panel's edit parent.
        actionPanel = new ActionButtonListPanel(0);
        actionPanel.addButtonType(ExtendedProperties.class);
        actionPanel.addButtonType(OrderAction.class);
        actionPanel.addButtonType(OrderChangeTicketAction.class);
        actionPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.DARK_GRAY));
        actionPanel.setEditMode(true);
        actionPanel.setEditParent(parent);

        getContentPane().setLayout(new BorderLayout());
        setSize(new Dimension(740, 150));

        getContentPane().add(actionPanel, BorderLayout.CENTER);
        // getToolbarNamePanel is what creates toolbarNameTF, so this call must come before the
        // field is filled below and before the Enter key binding.
        getContentPane().add(getToolbarNamePanel(), BorderLayout.NORTH);

        // The toolbar counts as existing only when both name and uID are non-null. The name field
        // is then filled and disabled so the name can't be changed, and the layout stored under
        // the uID in settings collection 32 is loaded. A name with a null uID is handled as a new
        // toolbar.
        if (name != null && uID != null) {
            isNew = false;
            toolbarNameTF.setText(name);
            toolbarNameTF.setEnabled(false);
            this.uID = uID;
            DataSource userData = UserData.getMasterUser();
            actionPanel.loadLayout(uID, userData.getSettingsCollection(32).get(uID));
        } else {
            isNew = true;
        }
        // Creates newButton, which the Enter action below moves focus to; it must also run before
        // addComponentNames.
        addButtonComponents();

        // Buttons stay unlocked for editing while the dialog is open. OK locks them again before
        // dispose.
        actionPanel.setButtonsLocked(false);

        // Enter in the name field moves focus to the New button, but only when the field holds
        // text. With an empty field, Enter leaves focus where it is.
        toolbarNameTF.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "toolbarNameEnter");
        toolbarNameTF.getActionMap().put("toolbarNameEnter", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                String text = toolbarNameTF.getText();
                if (text != null && !text.isEmpty()) {
                    newButton.requestFocusInWindow();
                }
            }
        });
        addComponentNames();
        setDefaultLocation(parent);
        // Showing the dialog is the constructor's last step. With a blocking modality type, the
        // constructor returns only after the dialog is disposed, so callers can read the getters
        // right after construction.
        setVisible(true);
    }

    /**
     * Commands are matched against the button labels, because a JButton's default action command
     * is its text.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (NEW_BUTTON_STRING.equals(command)) {
            actionPanel.doAddNewButton();
        } else if (OK_STRING.equals(command)) {
            okButtonClicked = true;
            String name = getToolbarName();
            // Only new toolbars are checked; an existing toolbar's name field is disabled, so its
            // name is not checked again. When a check fails, the method returns before locking or
            // disposing, and the dialog stays open.
            if (isNew) {
                //make sure a name is given and no toolbar with the same name exists
                if (name == null || name.isEmpty()) {
                    JOptionPane.showMessageDialog(this, NO_NAME_ERROR_MESSAGE, NO_NAME_ERROR_TITLE, JOptionPane.WARNING_MESSAGE);
                    return;
                } else if (!isToolbarNameUnique(name)) {
                    // Both the title pattern and the message pattern are filled with the rejected
                    // name.
                    JOptionPane.showMessageDialog(this, String.format(NAME_EXISTS_ERROR_MESSAGE, name), String.format(NAME_EXISTS_ERROR_TITLE, name), JOptionPane.WARNING_MESSAGE);
                    return;
                }

            }
            actionPanel.setButtonsLocked(true);
            dispose();
        } else {
            // Cancel, and any other unmatched command, closes the dialog as not-OK.
            okButtonClicked = false;
            dispose();
        }
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public boolean getIsNew() {
        return isNew;
    }


    /**
     * Returns the field text trimmed, so "  Alpha " is stored and compared as "Alpha". A name made
     * only of spaces trims to empty and fails the new-toolbar check.
     */
    public String getToolbarName() {
        return toolbarNameTF.getText().trim();
    }

    /**
     * No ID is kept for a new toolbar: each call asks NeoPlugin.getUniqueID for one. For an
     * existing toolbar, the uID given to the constructor is returned.
     */
    public String getUID() {
        if (getIsNew())
            return NeoPlugin.getUniqueID();
        else
            return uID;
    }

    public ActionButtonListPanel getActionListPanel() {
        return actionPanel;
    }

    //ok and cancel buttons go on the right, the new button on the left
    private void addButtonComponents() {
        //create buttons

        okButton = new JButton(OK_STRING);
        // OK_STRING and CANCEL_STRING are not declared in this class, so they are inherited.
        // actionPerformed matches against the same strings.
        cancelButton = new JButton(CANCEL_STRING);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        newButton = new JButton(NEW_BUTTON_STRING);
        newButton.addActionListener(this);

        // OK and Cancel share one panel in that order. New gets a panel of its own so it can be
        // placed on the opposite side.
        List<JButton> rightButtonList = new ArrayList<JButton>();
        rightButtonList.add(okButton);
        rightButtonList.add(cancelButton);

        JPanel rightButtonPanel = createButtonPanel(rightButtonList);

        //for the buttons on the left
        List<JButton> leftButtonList = new ArrayList<JButton>();
        leftButtonList.add(newButton);

        JPanel leftButtonPanel = createButtonPanel(leftButtonList);

        //combine the right and left button panels
        JPanel buttonPanel = new JPanel(new BorderLayout());
        // The right panel takes CENTER and the left takes WEST, so New sits at the far left and
        // OK/Cancel fill the remaining width.
        buttonPanel.add(rightButtonPanel, BorderLayout.CENTER);
        buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

        //add the buttons
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Gives the buttons and the name field fixed component names. The null checks keep it from
     * failing on a component that isn't built, though the constructor calls it after all of them
     * exist.
     */
    private void addComponentNames()
    {
        if(okButton != null) okButton.setName("button.ok");
        if(cancelButton != null) cancelButton.setName("button.cancel");
        if(newButton != null) newButton.setName("button.new");
        if(toolbarNameTF != null) toolbarNameTF.setName("toolbar.name");

    }
    
    /**
     * Builds the top row, a label and a 20-column name field aligned left. It also assigns
     * toolbarNameTF as a side effect.
     */
    private JPanel getToolbarNamePanel() {
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel tbName = new JLabel(TOOLBAR_NAME_STRING);
        namePanel.add(tbName);

        toolbarNameTF = new JTextField(20);
        namePanel.add(toolbarNameTF);
        return namePanel;
    }

    /**
     * Scans every stored toolbar in settings collection 32. Each SettingsData is named by its uID,
     * and the toolbar's display name is stored under "<uID>.toolbarName"; for example, uID "t1" is
     * read from key "t1.toolbarName". The match is exact and case-sensitive, so "Alpha" and
     * "alpha" count as different. A null name is never unique, and a missing collection makes any
     * non-null name unique.
     */
    private boolean isToolbarNameUnique(String newName) {
        DataSource userData = UserData.getMasterUser();
        SettingsCollection toolbars = userData.getSettingsCollection(32);
        boolean nameUnique = (newName != null);

        if (toolbars != null && newName != null) {
            Iterator<SettingsData> iterator = toolbars.iterator();
            while (iterator.hasNext()) {
                SettingsData toolbarData = iterator.next();
                String uID = toolbarData.getName();
                String toolbarName = toolbarData.get(uID + ".toolbarName");
                if (newName.equals(toolbarName)) {
                    nameUnique = false;
                    break;
                }
            }
        }
        return nameUnique;
    }
}
