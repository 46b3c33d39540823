/*
 * Asks for an action bar name and saves the current button layout under it in the master user's
 * settings. Typing keeps the OK button's enabled state in step with the text. OK or Enter runs
 * doOKButton, which looks for a toolbar with the same name, asks before replacing it, and
 * otherwise makes a new unique id. saveActionBar then lets the ActionButtonListPanel write its
 * layout into a new SettingsData under that id, adds the name and saves it. The lookup and the
 * save use the same collection number and the same uID + ".toolbarName" key, so both must change
 * together.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ABSaveAsDialog extends NDialog implements ActionListener {
    private static final String ABSAD_TITLE = "Save Action Bar";
    private static final Object DUPLICATE_NAME_STRING =
            "This action bar already exists.  " +
                    "Do you want to replace existing action bar?";
    private JTextField textField;
    private JButton okButton;
    private JButton cancelButton;
    private ActionButtonListPanel actionButtonListPanel;

    /**
     * init must run before adjustOKButton because it creates okButton. actionButtonListPanel may
     * be null, as main passes it, and then only the name is saved.
     */
    public ABSaveAsDialog(Container parent, ActionButtonListPanel actionButtonListPanel) {
        super(parent, ABSAD_TITLE, DEFAULT_MODALITY_TYPE);
        init();
        this.actionButtonListPanel = actionButtonListPanel;
        // Starts with OK disabled, since the text field is still empty.
        adjustOKButton();
        setDefaultLocation(parent);
    }

    private void init() {
        JPanel mainPanel = new JPanel();
        BoxLayout mainLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainLayout);

        JPanel inputPanel = new JPanel();
        BoxLayout inputLayout = new BoxLayout(inputPanel, BoxLayout.X_AXIS);
        inputPanel.setLayout(inputLayout);

        // text field need to input action bar name
        textField = new JTextField(20);
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                adjustOKButton();
                // Enter calls doOKButton directly, even while OK is disabled, so doOKButton
                // repeats the empty-name check.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doOKButton();
                }
            }

            // the text is updated only after the key press
            @Override
            public void keyReleased(KeyEvent e) {
                adjustOKButton();
            }
        });
        inputPanel.add(Box.createHorizontalStrut(50));
        inputPanel.add(new JLabel("Action Bar Name: "));
        inputPanel.add(Box.createHorizontalStrut(5));
        inputPanel.add(textField);
        inputPanel.add(Box.createHorizontalStrut(50));

        // action buttons
        okButton = new JButton(OK_STRING);
        cancelButton = new JButton(CANCEL_STRING);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // createButtonPanel receives the buttons in this order, OK then Cancel.
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        // assemble main panel components
        mainPanel.add(Box.createVerticalStrut(20));
        mainPanel.add(inputPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(buttonPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // pack sizes the dialog to its panels before setDefaultLocation in the constructor
        // positions it.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            doOKButton();
        } else if (e.getSource() == cancelButton) {
            // Cancel closes without saving anything.
            dispose();
        }
    }

    private void adjustOKButton() {
        boolean enable = true;
        String name = getActionBarName();
        // Nothing is trimmed: a name of only spaces has a length above zero, so it enables OK and
        // is saved exactly as typed.
        if (name == null || name.length() == 0) {
            enable = false;
        }
        okButton.setEnabled(enable);
    }

    private void doOKButton() {
        String name = getActionBarName();
        if (name == null || name.length() == 0) {
            return;
        }

        // Names match exactly and case-sensitively. A match reuses the existing uID, so the save
        // is written under that action bar's id.
        String uId = findToolbarId(name);
        if (uId != null) {
            int selection = JOptionPane.showConfirmDialog(this,
                    DUPLICATE_NAME_STRING,
                    "Action Bar",
                    JOptionPane.YES_NO_OPTION);
            // Choosing No or closing the confirm box returns without disposing, so the user can
            // edit the name and try again.
            if (selection != JOptionPane.YES_OPTION) {
                return;
            }
        } else {
            uId = NeoPlugin.getUniqueID();
        }
        // The dialog is disposed only after saveActionBar returns.
        saveActionBar(uId);
        dispose();
    }

    private String getActionBarName() {
        return textField.getText();
    }

    /**
     * Returns the uID of the first toolbar whose stored name equals newName. It returns null when
     * nothing matches, the collection is missing or newName is null. Each SettingsData is named by
     * its uID and keeps its display name under uID + ".toolbarName".
     */
    private static String findToolbarId(String newName) {
        String foundId = null;
        DataSource userData = UserData.getMasterUser();
        SettingsCollection toolbars = userData.getSettingsCollection(32);
        if (toolbars != null) {
            if (newName != null) {
                String uID;
                String toolbarName;
                Iterator<SettingsData> iterator = toolbars.iterator();
                while (iterator.hasNext()) {
                    SettingsData toolbarData = iterator.next();
                    uID = toolbarData.getName();
                    toolbarName = toolbarData.get(uID + ".toolbarName");
                    if (newName.equals(toolbarName)) {
                        // found
                        foundId = uID;
                        break;
                    }
                }
            }
        }
        return foundId;
    }

    private void saveActionBar(String uID) {
        String toolbarName = getActionBarName();
        // A fresh SettingsData is built for each save, holding only what saveLayout and the name
        // put into it.
        SettingsData settingsData = new SettingsData(32, uID, true);
        if (actionButtonListPanel != null) {
            // The panel fills settingsData with its layout before the name is added.
            actionButtonListPanel.saveLayout(uID, settingsData);
        }
        settingsData.put(uID + ".toolbarName", toolbarName);
        UserData.getMasterUser().saveSetting(settingsData);
    }

    /**
     * Shows the dialog over an empty 300 by 300 frame with no button panel, so saving stores only
     * the name.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                frame.setSize(300, 300);
                frame.setVisible(true);
                ABSaveAsDialog dialog = new ABSaveAsDialog(frame, null);
                dialog.setVisible(true);
            }
        });
    }
}
