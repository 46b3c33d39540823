/*
 * A dialog that creates or edits one custom field by hosting a CustomFieldCreateExpressionView
 * above a row holding Validate, OK and Cancel. The constructor builds the components, sizes and
 * places the dialog, and shows it. Button clicks reach actionPerformed: Validate reports the
 * view's expression check in a label, Cancel closes, and OK closes only when doOKButton finds no
 * blocking name clash. While checking, doOKButton may delete an existing custom field of the same
 * name, after the user confirms it. Callers read getOkButtonClicked to learn whether the dialog
 * ended through a passing OK.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.customfields.CustomFieldCreateExpressionView;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Used to display the custom field create/edit dialog.
 */
public class CustomFieldCreateDialog extends NDialog implements ActionListener {
    /**
     * Loaded once, when the class is initialised; every label string below is read from this
     * handler at that time.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * No action command is set on the OK, Cancel or Validate buttons, so Swing reports each
     * button's label as its command. These same strings are therefore what actionPerformed
     * compares against.
     */
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String TITLE_CREATE_STRING = theStringBundle.getString("CFCDTitle_Create_String");
    protected static final String TITLE_EDIT_STRING = theStringBundle.getString("CFCDTitle_Edit_String");
    protected static final String VALIDATE_EXPRESSION_STRING = theStringBundle.getString("CFCDValidateExpression_String");
    protected static final String VALID_EXPRESSION_STRING = theStringBundle.getString("CFCDValidExpression_String");
    protected static final String INVALID_EXPRESSION_STRING = theStringBundle.getString("CFCDInvalideExpression_String");
    protected static final String ALREADY_EXISTS_STRING = theStringBundle.getString("CFCDExists_String");
    protected static final String CUSTOM_SYSTEM_FIELD_STRING = theStringBundle.getString("CFCDCustomeSystemField_String");
    protected static final String SYSTEM_FIELD_STRING = theStringBundle.getString("CFCDSystemField_String");

    /**
     * Set only in actionPerformed. It becomes true only when doOKButton passes, and it stays false
     * if the dialog closes any other way.
     */
    protected boolean okButtonClicked = false;
    protected CustomFieldCreateExpressionView customCreateView;
    /**
     * Compared by reference in doOKButton, so a name that matches the field being edited is not
     * treated as a clash.
     */
    protected CustomFieldID startField; ///< The Custom Field to edit.  Or null
    /**
     * Built as the object is created, so it already exists when the constructor reaches
     * createOkCancelButtonPanel through addComponents.
     */
    protected JButton validateButton = new JButton(VALIDATE_EXPRESSION_STRING);
    protected JLabel validateLabel = new JLabel();

    protected static Icon validIcon = ViewDefaults.getGreenCheck();
    protected static Icon invalidIcon = ViewDefaults.getRedX();

    /**
     *
     * @param frame The intended parent for this dialog.
     *        Modeless dialogs must have an in-play parent
     * @param startField The CustomFieldID to edit, or null if creating a new field.
     */
    public CustomFieldCreateDialog(Container frame, CustomFieldID startField) {
        // A null startField selects the create title; any other value selects the edit title.
        super(frame, startField == null ? TITLE_CREATE_STRING : TITLE_EDIT_STRING, true);
        this.startField = startField;
        addComponents(startField);
        // The next line MUST occur after addComponents
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        // Packing first gives the size that the layout needs; the lines after it then add a fixed
        // margin. For example, a packed size of 400x200 becomes 440x280.
        pack();
        // Add a bit more space to allow for long field names.
        Dimension dim = getSize();
        dim.width += 40;
        dim.height += 80;
        setSize(dim);
        setDefaultLocation(frame);
        setResizable(true);
        // Shown last, so the dialog appears already filled, sized and positioned.
        setVisible(true);
    }

    /**
     * Creates the button panel
     *
     * @param okActionListener     ActionListener for the OK button
     * @param cancelActionListener ActionListener for the Cancel button
     * @return the button panel
     */
    public JPanel createOkCancelButtonPanel(ActionListener okActionListener,
                                            ActionListener cancelActionListener, boolean setEqualPrefSize) {
        // The OK and Cancel buttons are assigned into fields not declared in this class. The
        // parameters wire only those two buttons, and setEqualPrefSize is not read here.
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();

        buttonPanel.setLayout(new BorderLayout());
        nOKButton = new JButton(OK_STRING);
        nCancelButton = new JButton(CANCEL_STRING);
        nOKButton.setName("button.ok");
        nCancelButton.setName("button.cancel");
        validateButton.setName("button.validate");

        nOKButton.addActionListener(okActionListener);
        nCancelButton.addActionListener(cancelActionListener);
        // The Validate button always reports to this dialog, whatever listeners the caller passes.
        validateButton.addActionListener(this);

        installKeyboardActions(nOKButton, nCancelButton);

        JPanel okPanel = new JPanel();
        okPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 4));
        okPanel.setOpaque(false);
        okPanel.add(nOKButton);
        okPanel.add(nCancelButton);
        JPanel validatePanel = new JPanel();
        validatePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 4));
        validatePanel.setOpaque(false);
        validatePanel.add(validateButton);
        
        // Layout: Validate sits at the left, OK and Cancel sit at the right, and the result label
        // fills the centre between them.
        validateLabel.setIconTextGap(0);
        buttonPanel.add(okPanel, BorderLayout.EAST);
        buttonPanel.add(validatePanel, BorderLayout.WEST);
        buttonPanel.add(validateLabel, BorderLayout.CENTER);

        return buttonPanel;
    }

    public CustomFieldCreateExpressionView getCustomCreateView() {
        return customCreateView;
    }

    /**
     * Creates customCreateView from startField. Because the constructor calls this method,
     * getCustomCreateView is non-null once construction ends.
     */
    protected void addComponents(CustomFieldID startField) {
        JPanel masterPanel = new JPanel(new BorderLayout());

        JPanel viewPanel = new JPanel(new BorderLayout());
        customCreateView = new CustomFieldCreateExpressionView(startField);
        viewPanel.add(customCreateView, BorderLayout.CENTER);

        // The button panel.
        JPanel buttonPanel = createOkCancelButtonPanel(this,
                this);

        // The expression view takes the space left over, and the button row is held at the bottom.
        masterPanel.add(viewPanel, BorderLayout.CENTER);
        masterPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(masterPanel, BorderLayout.CENTER);
    }

    /**
     * Chooses the action by comparing the event's command with the button labels. A command that
     * matches none of them is ignored.
     */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        if (OK_STRING.equals(command)) {
            // On a failed check the dialog stays open, so the user can change the name and press
            // OK again.
            okButtonClicked = doOKButton();
            if (okButtonClicked) {
                dispose();
            }
        } else if (CANCEL_STRING.equals(command)) {
            okButtonClicked = false;
            dispose();
        } else if (VALIDATE_EXPRESSION_STRING.equals(command)) {
            validateExpression();
        }
    }

    /**
     * Applies the enable setting and checks the chosen field name
     * against existing System and Custom fields.
     *
     */
    protected boolean doOKButton() {
        // everythingOK records clashes with fields of non-custom types; customOK records
        // custom-field clashes left unresolved. OK passes only if both stay true.
        boolean everythingOK = true;
        boolean customOK = true;
        // The enable flag is passed to CustomAD before the name checks, so it takes effect even
        // when this method returns false.
        boolean enable = customCreateView.isEnableCustomFields();

        // Set the CustomADs
        CustomAD.setEnableCustomFields(enable);

        // Get the field name
        String name = customCreateView.getFieldName();

        // Looks the chosen name up under each field type from 0 through 10 with FieldIDList.get; a
        // null result means there is no field of that type with that name.
        for (int fieldType = 0; fieldType < 11;
             fieldType++) {
            FieldID existingFieldID = FieldIDList.get(name, fieldType);

            if (existingFieldID != null) {
                if (fieldType == 2) {
                    // Matches found under type 2 are cast to CustomFieldID.
                    CustomFieldID customFieldID = (CustomFieldID) existingFieldID;

                    // If not the field we are editing,
                    // and field exists, then we must take action
                    if ((customFieldID != null) &&
                        (startField != customFieldID)) {
                        // Our strategy is either to
                        // a) scream
                        // b) ask user and then kill the old field
                        if (customFieldID.isSystemField()) {
                            // A clashing system field is never deleted; the user only sees a
                            // message, and OK fails.
                            ILFrame ilFrame = View.getParentILFrame(this);
                            JOptionPane.showMessageDialog((ilFrame != null) ? View.getParentILFrame(this).getFrame() : this,
                                CUSTOM_SYSTEM_FIELD_STRING);
                            customOK = false;
                        } else {
                            ILFrame ilFrame = View.getParentILFrame(this);
                            // Only YES removes the old field from FieldIDList and deletes it. No,
                            // Cancel or closing the prompt leaves the field in place and makes OK
                            // fail.
                            int itemClickedOn = JOptionPane.showConfirmDialog((ilFrame != null) ? View.getParentILFrame(this).getFrame() : this,
                                ALREADY_EXISTS_STRING);

                            if (itemClickedOn == JOptionPane.YES_OPTION) {
                                FieldIDList.remove(customFieldID);
                                customFieldID.deleteField();
                            } else {
                                customOK = false;
                            }
                        }
                    }
                } // If editing a TradingField, then don't flag as error
                else if ((fieldType != 7) ||
                    !(existingFieldID instanceof CustomTMField)) {
                    // A match under any other type blocks OK. The one exception is a type-7 match
                    // that is a CustomTMField. For example, a name that matches a type-0 field
                    // sets this flag to false.
                    everythingOK = false;
                }
            }
        }
        // A single message is shown after the loop, even when the name clashes under several
        // types.
        if (!everythingOK) {
            ILFrame ilFrame = View.getParentILFrame(this);
            JOptionPane.showMessageDialog((ilFrame != null) ? View.getParentILFrame(this).getFrame() : this,
                SYSTEM_FIELD_STRING);
        }
        return everythingOK && customOK;
    }

    /**
     * Asks the view to check its expression and shows the outcome in validateLabel. A valid result
     * clears the tooltip. An invalid result puts the view's error after a colon in the label text
     * and puts the view's detail text in the tooltip.
     */
    protected void validateExpression() {
        boolean expressionValid = customCreateView.validateExpression();

        if (expressionValid) {
            validateLabel.setText(VALID_EXPRESSION_STRING);
            validateLabel.setToolTipText(null);
            validateLabel.setIcon(validIcon);
        } else {
            validateLabel.setText(INVALID_EXPRESSION_STRING + ": " +
                customCreateView.getExpressionValidationError());
            validateLabel.setToolTipText(customCreateView.
                                         getExpressionValidationInfo());
            validateLabel.setIcon(invalidIcon);
        }
    }

    /**
     * Tell if the user clicked the OK button, vs clicking Cancel
     *
     * @return true if the OK button was clicked
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }
}
