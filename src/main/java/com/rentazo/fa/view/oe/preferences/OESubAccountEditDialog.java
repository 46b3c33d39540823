/*
 * Modal editor for a SubAccount's sub account name, item name, memo and three custom text fields.
 * doEdit copies the record into the fields and collects nameKey values of the other records'
 * display names. It then blocks on setVisible until actionPerformed hides the dialog. It returns
 * whether OK passed checkValid and saveTo wrote the field values back into the same object.
 * checkValid flags blank required fields and item names whose key clashes with another record's.
 * LimitLenDocument caps the memo and custom fields as text is typed or pasted.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class OESubAccountEditDialog extends NDialog implements ActionListener {


    private JTextField displayNameField = new JTextField(15);
    private JTextField subAcctNameField = new JTextField(15);
    private JTextField memoField = new JTextField(15);
    private JTextField customText1Field = new JTextField(15);
    private JTextField customText2Field = new JTextField(15);
    private JTextField customText3Field = new JTextField(15);
    /**
     * Both labels sit beside their fields and stay hidden until checkValid finds a problem; only
     * displayRequiredLabel ever changes its text, to "must be unique".
     */
    private JLabel displayRequiredLabel = new JLabel("required");
    private JLabel subAcctRequiredLabel = new JLabel("required");
    
    
    /**
     * Returned by doEdit; set true only after OK passes checkValid and saveTo has run.
     */
    private boolean okPressed = false;

    /**
     * Record being edited; loaded into the fields by doEdit and updated in place when OK is
     * accepted.
     */
    private SubAccount subAccount = null;
    
    /**
     * nameKey values of the other records' display names, rebuilt on every doEdit call and read by
     * checkValid.
     */
    private HashSet<String> otherDisplayNames = new HashSet<String>();
    
    /**
     * Kept so doEdit can centre the dialog on its owner window.
     */
    private Window myParent = null;

    
    public OESubAccountEditDialog(Window parent) {
        super(parent, "Sub Account", Dialog.ModalityType.DOCUMENT_MODAL);
        
        myParent = parent;

        initComponents();
    }

    
    // -------------------------------------------
    //   UI construction
    // -------------------------------------------
    private void initComponents() {

        JLabel displayNameLabel = new JLabel("Item Name");
        JLabel subAcctNameLabel = new JLabel("Sub Account");
        JLabel memoLabel = new JLabel("Memo");
        JLabel customText1Label = new JLabel("Custom Text 1");
        JLabel customText2Label = new JLabel("Custom Text 2");
        JLabel customText3Label = new JLabel("Custom Text 3");

        // Blend of the theme's label colour with red, the same colour the sub account label gets
        // below.
        displayRequiredLabel.setForeground(LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.RED, 0.2, 0.8));
        displayRequiredLabel.setVisible(false);

        subAcctRequiredLabel.setForeground(LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.RED, 0.2, 0.8));
        subAcctRequiredLabel.setVisible(false);

        // Memo is capped at 120 characters, custom text 1 and 2 at 31, and custom text 3 at 127;
        // the two name fields keep the default document and have no limit.
        memoField.setDocument(new LimitLenDocument(120, memoField));
        customText1Field.setDocument(new LimitLenDocument(31, customText1Field));
        customText2Field.setDocument(new LimitLenDocument(31, customText2Field));
        customText3Field.setDocument(new LimitLenDocument(127, customText3Field));

        CellConstraints cell = new CellConstraints();
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);

        // Columns are a growing margin, labels, gap, fields, gap, status label at least 60dlu
        // wide, and margin; only the first column grows, so extra width goes to the left. Extra
        // height is split 25:75 above and below the six rows, so the form sits toward the top.
        JPanel mainPanel = new JPanel(new FormLayout("6dlu:grow, default, 6dlu, default, 3dlu, [60dlu,default], 6dlu",
          "6dlu:grow(25), default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 6dlu:grow(75)"));

        mainPanel.add(displayNameLabel, cell.xy(2, 2));
        mainPanel.add(displayNameField, cell.xy(4, 2));
        mainPanel.add(displayRequiredLabel, cell.xy(6, 2));

        mainPanel.add(subAcctNameLabel, cell.xy(2, 4));
        mainPanel.add(subAcctNameField, cell.xy(4, 4));
        mainPanel.add(subAcctRequiredLabel, cell.xy(6, 4));

        mainPanel.add(memoLabel, cell.xy(2, 6));
        mainPanel.add(memoField, cell.xy(4, 6));

        mainPanel.add(customText1Label, cell.xy(2, 8));
        mainPanel.add(customText1Field, cell.xy(4, 8));
        
        mainPanel.add(customText2Label, cell.xy(2, 10));
        mainPanel.add(customText2Field, cell.xy(4, 10));

        mainPanel.add(customText3Label, cell.xy(2, 12));
        mainPanel.add(customText3Field, cell.xy(4, 12));

        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Run after every component is added so the dialog font reaches all of them.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    
    // -------------------------------------------
    //   Methods
    // -------------------------------------------
    public boolean doEdit(SubAccount subAccount, List<SubAccount> othersList) {
        this.subAccount = subAccount;
        
        // Cleared so keys from an earlier doEdit call don't linger; othersList should exclude the
        // edited record, or its unchanged item name is reported as a duplicate.
        otherDisplayNames.clear();
        if (othersList != null && othersList.size() > 0 ) {
            for( SubAccount other : othersList ) {
                otherDisplayNames.add(OESubAccountsData.nameKey(other.getDisplayName()));
            }
        }
        
        loadFrom(subAccount);

        // pack gives the preferred size, then 80 pixels are added each way.
        pack();
        Dimension dim = getSize();
        setSize(dim.width + 80, dim.height + 80);
        setLocationRelativeTo(myParent);
        // The dialog is modal, so this blocks until actionPerformed hides it; okPressed is read
        // only after that.
        setVisible(true);

        return okPressed;
    }

    
    private void clearFields() {
        subAcctNameField.setText(null);
        displayNameField.setText(null);
        memoField.setText(null);
        customText1Field.setText(null);
        customText2Field.setText(null);
        customText3Field.setText(null);
    }
    
    private void loadFrom(SubAccount subAccount) {
        // Fields are cleared first, so a null subAccount opens an empty form.
        clearFields();

        if (subAccount != null) {
            String name = subAccount.getName();
            String display = subAccount.getDisplayName(false);
            String memo = subAccount.getMemo();
            String customText1 = subAccount.getCustomText1();
            String customText2 = subAccount.getCustomText2();
            String customText3 = subAccount.getCustomText3();

            subAcctNameField.setText(name);
            displayNameField.setText(display);
            memoField.setText(memo);
            customText1Field.setText(customText1);
            customText2Field.setText(customText2);
            customText3Field.setText(customText3);
        }
    }
    
    /**
     * clean turns blank input into null, so a memo of "   " is stored as null.
     */
    private void saveTo(SubAccount subAccount) {
        String name = clean(subAcctNameField.getText());
        String display = clean( displayNameField.getText() );
        String memo = clean( memoField.getText() );
        String customText1 = clean( customText1Field.getText() );
        String customText2 = clean( customText2Field.getText() );
        String customText3 = clean( customText3Field.getText() );

        
        subAccount.setName(name);
        subAccount.setDisplayName(display);
        subAccount.setMemo(memo);
        subAccount.setCustomText1(customText1);
        subAccount.setCustomText2(customText2);
        subAccount.setCustomText3(customText3);
    }   
    
    
    /**
     * Both fields are checked on every call so both labels can show together; they are hidden
     * first to drop marks left by an earlier failed OK.
     */
    private boolean checkValid() {
        boolean valid = true;

        displayRequiredLabel.setVisible(false);
        subAcctRequiredLabel.setVisible(false);
        
        String display = clean( displayNameField.getText() );
        if (display == null) {
            // Text is reset because an earlier duplicate check may have left "must be unique" on
            // the label.
            displayRequiredLabel.setText("required");
            displayRequiredLabel.setVisible(true);
            valid = false;
        } else { 
            // Compared by nameKey, the same key that filled otherDisplayNames; a warning dialog
            // also names the clashing item.
            if (otherDisplayNames.contains(OESubAccountsData.nameKey(display))) {
                displayRequiredLabel.setText("must be unique");
                displayRequiredLabel.setVisible(true);
                JOptionPane.showMessageDialog(this, "Item Names must be unique.\n[ " + display + " ]  is already used.", "Validation Warning",  JOptionPane.WARNING_MESSAGE); 
                valid = false;
            }
        }
               
        String name = clean( subAcctNameField.getText() ); 
        if (name == null) {
            subAcctRequiredLabel.setVisible(true);
            valid = false;
        }
        
        return valid;
    }


    /**
     * Trims and maps empty to null: " ab " gives "ab", "   " gives null, and null stays null.
     */
    private String clean(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() == 0) { str = null; }
        }
        return str;
    }
   

      
    // -------------------------------------------
    //  Internal Classes
    // -------------------------------------------
    private class LimitLenDocument extends PlainDocument {
        /**
         * -1 means no limit, and the trimming block in insertString is skipped.
         */
        private int maxSize = -1;
        private JTextField field = null;
        
        public LimitLenDocument(int maxChars, JTextField field) {
            maxSize = maxChars;
            this.field = field;
        }


        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
            // Nothing to insert, so the document is left unchanged.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            // The whole string goes in first, then everything past maxSize is cut from the end of
            // the inserted string. With maxSize 31, 30 characters present and 5 pasted at offset 0,
            // the length is 35 and the last 4 pasted characters are dropped.
            super.insertString(insertOffset, str, attr);

            if ( maxSize != -1 ) {
                int fieldLen = getLength();
                if (fieldLen > maxSize) {
                    // The beep is the only sign that part of the input was dropped.
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);

                    // The caret goes just after the kept inserted text, capped at maxSize, e.g.
                    // maxSize 31 and 5 inserted at 28 of 30 gives 29.
                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);
                    if (cursorOffs < maxSize) {
                        if (field != null) { field.setCaretPosition(cursorOffs); }
                    } else {
                        if (field != null) { field.setCaretPosition(maxSize); }
                    }
                }
            }
        }


        /**
         * Only delegates; removing text can't push the length past maxSize, so no check is needed.
         */
        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
        }
    }   

    // -------------------------------------------
    //   action listeners
    // -------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        // An invalid OK returns early and keeps the dialog open for correction; any other source
        // closes it without saving.
        if (e.getSource() == super.getOKButton()) {

            if (!checkValid()) {
                return;
            }

            // saveTo runs before okPressed is set, so a true result from doEdit means the record
            // already holds the new values.
            saveTo(subAccount);

            okPressed = true;
        }
        
        setVisible(false);
    }
    
}
