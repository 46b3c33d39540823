/*
 * Modal editor that pairs a sub account name with an alias display name in a SubAccountName
 * record. doEdit loads both values and collects nameKey values of the other records' sub account
 * names. It then blocks on setVisible until actionPerformed hides the dialog and returns whether
 * OK was accepted and the values written back. checkValid requires both fields and rejects a sub
 * account name whose key another record already uses, so no two records share a sub account name.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccountName;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OESubAccountNameEditDialog extends NDialog implements ActionListener {


    private JTextField subAcctNameField = new JTextField(15);
    private JTextField displayNameField = new JTextField(15);
    /**
     * Both stay hidden until checkValid finds a problem; subAcctRequiredLabel switches between
     * "required" and "already defined", while displayRequiredLabel keeps "required".
     */
    private JLabel displayRequiredLabel = new JLabel("required");
    private JLabel subAcctRequiredLabel = new JLabel("required");
    
    
    private boolean okPressed = false;

    private SubAccountName subAccountName = null;
    
    /**
     * Holds keys of the other records' sub account names, not their display names; rebuilt on
     * every doEdit call.
     */
    private HashSet<String> otherNames = new HashSet<String>();
    
    private Window myParent = null;

    
    public OESubAccountNameEditDialog(Window parent) {
        super(parent, "Sub Account Alias Display Name", Dialog.ModalityType.DOCUMENT_MODAL);
        
        myParent = parent;

        initComponents();
    }

    
    // -------------------------------------------
    //   UI construction
    // -------------------------------------------
    private void initComponents() {

        JLabel subAcctNameLabel = new JLabel("Sub Account");
        JLabel displayNameLabel = new JLabel("Display Name");

        displayRequiredLabel.setForeground(LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.RED, 0.2, 0.8));
        displayRequiredLabel.setVisible(false);

        subAcctRequiredLabel.setForeground(LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.RED, 0.2, 0.8));
        subAcctRequiredLabel.setVisible(false);

        CellConstraints cell = new CellConstraints();
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);

        // Same columns as the item editor; the two rows get extra height split 25:75 above and
        // below, so the pair sits near the top.
        JPanel mainPanel = new JPanel(new FormLayout("6dlu:grow, default, 6dlu, default, 3dlu, [60dlu,default], 6dlu",
          "6dlu:grow(25), default, 3dlu, default, 6dlu:grow(75)"));

        mainPanel.add(subAcctNameLabel, cell.xy(2, 2));
        mainPanel.add(subAcctNameField, cell.xy(4, 2));
        mainPanel.add(subAcctRequiredLabel, cell.xy(6, 2));

        mainPanel.add(displayNameLabel, cell.xy(2, 4));
        mainPanel.add(displayNameField, cell.xy(4, 4));
        mainPanel.add(displayRequiredLabel, cell.xy(6, 4));

        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    
    // -------------------------------------------
    //   Methods
    // -------------------------------------------
    public boolean doEdit(SubAccountName subAccountName, List<SubAccountName> othersList) {
        this.subAccountName = subAccountName;
        
        // othersList should exclude the edited record, or its unchanged sub account name is
        // reported as already defined.
        otherNames.clear();
        if (othersList != null && othersList.size() > 0 ) {
            for( SubAccountName other : othersList ) {
                otherNames.add(OESubAccountsData.nameKey(other.getSubAccountName()));
            }
        }
        
        loadFrom(subAccountName);

        pack();
        Dimension dim = getSize();
        setSize(dim.width + 80, dim.height + 80);
        setLocationRelativeTo(myParent);
        // The dialog is modal, so this blocks until actionPerformed hides it.
        setVisible(true);

        return okPressed;
    }

    
    private void clearFields() {
        subAcctNameField.setText(null);
        displayNameField.setText(null);
    }
    
    private void loadFrom(SubAccountName subAccountName) {
        // Clearing first means a null record opens an empty form.
        clearFields();

        if (subAccountName != null) {
            String name = subAccountName.getSubAccountName();
            String display = subAccountName.getDisplayName();

            subAcctNameField.setText(name);
            displayNameField.setText(display);
        }
    }
    
    
    /**
     * Blank fields are stored as null through clean.
     */
    private void saveTo(SubAccountName subAccount) {
        String name = clean(subAcctNameField.getText());
        String display = clean( displayNameField.getText() );

        subAccount.setSubAccountName(name);
        subAccount.setDisplayName(display);
    }
    
    private boolean checkValid() {
        boolean valid = true;

        // Hidden first so marks from an earlier failed OK don't remain when a field is now fine.
        displayRequiredLabel.setVisible(false);
        subAcctRequiredLabel.setVisible(false);

        
        String display = clean( displayNameField.getText() );
        if (display == null) {
            displayRequiredLabel.setVisible(true);
            valid = false;
        } 
        
        
        String name = clean( subAcctNameField.getText() ); 
        if (name == null) {
            // Text is reset because an earlier duplicate check may have left "already defined".
            subAcctRequiredLabel.setText("required");
            subAcctRequiredLabel.setVisible(true);
            valid = false;
        } else {
            // Uniqueness is checked on the sub account name, not the display name, by the same
            // nameKey used to fill otherNames.
            if (otherNames.contains(OESubAccountsData.nameKey(name))) {
                subAcctRequiredLabel.setText("already defined");
                subAcctRequiredLabel.setVisible(true);
                JOptionPane.showMessageDialog(this, "The display name for sub account  [ " + name + " ]  is already defined.", "Validation Warning",  JOptionPane.WARNING_MESSAGE); 
                valid = false;
            }
        }
        
        return valid;
    }


    /**
     * " ab " gives "ab", "   " gives null, and null stays null.
     */
    private String clean(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) { str = null; }
        }
        return str;
    }
    
    
    // -------------------------------------------
    //   action listeners
    // -------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        // An invalid OK keeps the dialog open; any other source closes it without saving.
        if (e.getSource() == super.getOKButton()) {

            if (!checkValid()) {
                return;
            }

            // Written back before okPressed is set, so a true result means the record already
            // holds the new values.
            saveTo(subAccountName);

            okPressed = true;
        }
        
        setVisible(false);
    }
    
}
