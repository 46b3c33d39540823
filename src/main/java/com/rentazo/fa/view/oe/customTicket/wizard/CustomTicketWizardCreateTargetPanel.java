package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This panel corresponds to the "Create Target" page of the Custom Ticket Wizard
 */
public class CustomTicketWizardCreateTargetPanel extends CustomTicketWizardPanel {
    /**
     * This colour is shown on the custom colour button until a ticket supplies one. resetDefaults
     * restores it.
     */
    private Color INITIAL_CUSTOM_COLOR = new Color(180, 20, 200);

    // Strings, labels, constants, etc.
    public static final String TITLE = "Create Target";
    /**
     * TITLE is the tab text used by the advanced panel, while TITLE2 is the heading shown inside
     * this panel.
     */
    public static final String TITLE2 = "Create Target CheckBox";

    private static final String OPEN_SELECTED_LABEL = "Open the Ticket with Create Target selected";
    private static final String KEEP_SELECTED_LABEL = "Keep Create Target selected (i.e. this is always a Create Target ticket)";
    private static final String SET_DEST_LABEL = "Set the Target Destination from the Ticket Destination";
    private static final String SET_REFID_LABEL = "Set the Target Ref ID from the Ticket Ref ID (if provided)";
    private static final String SET_STRATEGY_REFID_LABEL = "Set the Target Strategy Ref from the Ticket Ref ID (if provided)";
    private static final String SET_INTERNAL_NOTES_LABEL = "Set the Target Internal Notes from the Ticket Special Instructions (if provided)";
    private static final String SET_EXTERNAL_NOTES_LABEL = "Set the Target External Notes from the Ticket Special Instructions (if provided)";
    private static final String CREATE_TARGET_COLOR_LABEL = "Color / Tint for Ticket when Creating Target";
    private static final String USE_DEFAULT_COLOR_LABEL = "Use Default Color";
    private static final String USE_CUSTOM_COLOR_LABEL = "Use Custom Color";

    // UI components
    private NLabel titleLabel = new NLabel(TITLE2);
    private JCheckBox selectCreateTargetOnOpenCheckBox; // Open the Ticket with Create Target selected
    private JCheckBox keepCreateTargetSelectedCheckBox;    // Keep Create Target selected (i.e. this is always a Create Target ticket)
    private JCheckBox setTargetDestinationCheckBox;        // Set the Target Destination from the Ticket Destination
    private JCheckBox setTargetRefIDCheckBox;          // Set the Target Ref ID from the Ticket Ref ID (if provided)
    private JCheckBox setTargetStrategyRefIDCheckBox;   // Set the Target Strategy Ref from the Ticket Ref ID (if provided)
    private JCheckBox setInternalNotes;                // Set the Target Internal Notes from the Ticket Special Instructions (if provided)
    private JCheckBox setExternalNotes;                // Set the Target External Notes from the Ticket Special Instructions (if provided)
    private JRadioButton useDefaultColor;   // Use Default Color
    private JRadioButton useCustomColor;    // Use Custom Color
    private NColorChooserButton customColorButton = new NColorChooserButton();
    private NLabel errorLabel = new NLabel();

    // Default settings
    private OECustomTicket.CreateTargetSettings defaultSettings = new OECustomTicket.CreateTargetSettings();

    /**
     * Creates a new <code>CustomTicketWizardCreateTargetPanel</code>
     */
    public CustomTicketWizardCreateTargetPanel() {
        // There is no wizard or ticket here, so loadFromCustomTicket is not called; it and
        // shouldShowPanel would dereference the null ticket.
        super(null, null);
        initComponents();
        resetDefaults();
    }

    /**
     * Creates a new <code>CustomTicketWizardCreateTargetPanel</code> for a specific parent wizard and custom ticket
     *
     * @param parentWizard The parent {@link WizardDialog} for this panel
     * @param customTicket The {@link OECustomTicket} whose Create Target Settings this panel represents
     */
    public CustomTicketWizardCreateTargetPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        // initComponents must run before resetDefaults and loadFromCustomTicket, because they set
        // controls that are created there.
        super(parentWizard, customTicket);

        initComponents();
        resetDefaults();

        loadFromCustomTicket();
    }

    private void addComponentNames() {
        selectCreateTargetOnOpenCheckBox.setName("checkbox.openSelected");
        keepCreateTargetSelectedCheckBox.setName("checkbox.keepSelected");
        setTargetDestinationCheckBox.setName("checkbox.setDestination");
        setTargetRefIDCheckBox.setName("checkbox.setRefID");
        setTargetStrategyRefIDCheckBox.setName("checkbox.setStrategyRef");
        setInternalNotes.setName("checkbox.setInternalNotes");
        setExternalNotes.setName("checkbox.setExternalNotes");

        useDefaultColor.setName("radio.targetCueColor.useDefaultColor");
        useCustomColor.setName("radio.targetCueColor.useCustomColor");
        customColorButton.setName("colorbutton.targetCueColor");
    }

    /**
     * Resetting first means anything not overwritten below is back at its default rather than left
     * from an earlier load. That covers the hidden error label, and the custom colour whenever the
     * ticket's colour is null.
     */
    @Override
    public void loadFromCustomTicket() {
        // Reset components to defaults first
        resetDefaults();

        // Now update them,
        OECustomTicket.CreateTargetSettings settings = customTicket.getCreateTargetSettings();
        selectCreateTargetOnOpenCheckBox.setSelected(settings.isSelectCreateTargetOnOpen());
        keepCreateTargetSelectedCheckBox.setSelected(settings.isKeepCreateTargetSelected());
        setTargetDestinationCheckBox.setSelected(settings.isSetTargetDestination());
        setTargetRefIDCheckBox.setSelected(settings.isSetTargetRefID());
        // The strategy ref box is selected only when the ticket supports it, and hidden otherwise.
        // A hidden box is therefore unselected and saves false.
        setTargetStrategyRefIDCheckBox.setSelected(settings.isSetTargetStrategyRef() && settings.isTargetStrategyRefSupported());
        setTargetStrategyRefIDCheckBox.setVisible(settings.isTargetStrategyRefSupported());
        setInternalNotes.setSelected(settings.isSetTargetInternalNotes());
        setExternalNotes.setSelected(settings.isSetTargetExternalNotes());

        // Both radio buttons share one ButtonGroup, so exactly one stays selected.
        boolean useCustom = settings.isUseCustomTargetCueColor();
        useCustomColor.setSelected(useCustom);
        useDefaultColor.setSelected(!useCustom);

        Color color = settings.getCreatingTargetCueColor();
        if (color != null) {
            customColorButton.setColor(color);
        }
    }

    @Override
    public void saveToCustomTicket() {
        // The settings are cleared first, then every field is rewritten below from the controls.
        OECustomTicket.CreateTargetSettings settings = customTicket.getCreateTargetSettings();
        settings.clear();

        settings.setSelectCreateTargetOnOpen(selectCreateTargetOnOpenCheckBox.isSelected());
        settings.setKeepCreateTargetSelected(keepCreateTargetSelectedCheckBox.isSelected());
        settings.setSetTargetDestination(setTargetDestinationCheckBox.isSelected());
        settings.setSetTargetRefID(setTargetRefIDCheckBox.isSelected());
        settings.setSetTargetStrategyRef(setTargetStrategyRefIDCheckBox.isSelected());
        settings.setSetTargetInternalNotes(setInternalNotes.isSelected());
        settings.setSetTargetExternalNotes(setExternalNotes.isSelected());

        // The button's colour is passed whichever radio is chosen; only the flag differs.
        Color color = customColorButton.getColor();
        if (useCustomColor.isSelected()) {
            settings.setUseCustomTargetCueColor(true, color);
        } else {
            settings.setUseCustomTargetCueColor(false, color);
        }
    }

    /**
     * Nothing on this page can fail. Checking only clears and hides the error label.
     */
    @Override
    public boolean checkValid() {
        boolean isValid;
        errorLabel.setText("");
        errorLabel.setVisible(false);

        isValid = true;
        return isValid;
    }

    /**
     * Going back is never blocked, but the error label is still cleared.
     */
    @Override
    public boolean checkValidPrevPage() {
        checkValid();
        return true;
    }

    /**
     * Sets up the components for use and display
     */
    private void initComponents() {
        titleLabel.setFontStyle(Font.BOLD, 4);

        // Initialize the checkboxes
        selectCreateTargetOnOpenCheckBox = initCheckBox(OPEN_SELECTED_LABEL, defaultSettings.isSelectCreateTargetOnOpen());
        keepCreateTargetSelectedCheckBox = initCheckBox(KEEP_SELECTED_LABEL, defaultSettings.isKeepCreateTargetSelected());
        setTargetDestinationCheckBox = initCheckBox(SET_DEST_LABEL, defaultSettings.isSetTargetDestination());
        setTargetRefIDCheckBox = initCheckBox(SET_REFID_LABEL, defaultSettings.isSetTargetRefID());
        setTargetStrategyRefIDCheckBox = initCheckBox(SET_STRATEGY_REFID_LABEL, defaultSettings.isSetTargetStrategyRef());
        setInternalNotes = initCheckBox(SET_INTERNAL_NOTES_LABEL, defaultSettings.isSetTargetInternalNotes());
        setExternalNotes = initCheckBox(SET_EXTERNAL_NOTES_LABEL, defaultSettings.isSetTargetExternalNotes());

        // Initialize the radio buttons
        ButtonGroup groupColor = new ButtonGroup();
        // Default colour starts selected. resetDefaults and loadFromCustomTicket then set both
        // radios from settings.
        useDefaultColor = initRadioButton(USE_DEFAULT_COLOR_LABEL, true, groupColor); // Use Default Color
        useCustomColor = initRadioButton(USE_CUSTOM_COLOR_LABEL, false, groupColor); // Use Custom Color

        // Set initial color of color button
        customColorButton.setColor(INITIAL_CUSTOM_COLOR);

        // Create color settings panel
        NLabel colorLabel = new NLabel(CREATE_TARGET_COLOR_LABEL);  // Color / Tint for Ticket when Creating Target

        CellConstraints cell = new CellConstraints();
        // Column 1 indents the heading, column 2 indents the radios, and the colour button sits in
        // column 5 beside the custom colour radio in row 5.
        JPanel colorPanel = new JPanel(new FormLayout("22px, 20dlu, left:default, 5dlu, default, 10dlu:grow, 10dlu",
                "default, 6dlu, default, 2dlu, default"));

        colorPanel.add(colorLabel, cell.xyw(2, 1, 5, CellConstraints.LEFT, CellConstraints.CENTER));
        colorPanel.add(useDefaultColor, cell.xy(3, 3));
        colorPanel.add(useCustomColor, cell.xy(3, 5));
        colorPanel.add(customColorButton, cell.xy(5, 5));

        // Create main panel
        FormLayout layout = new FormLayout("10dlu, left:default:grow, 10dlu",
                "default, 12dlu, " +
                        "default, 6dlu, " +
                        "default, 6dlu, " +
                        "default, 6dlu, " +
                        "default, 6dlu, " +
                        "default, 6dlu, " +
                        "default, 6dlu, " +
                        "default, 12dlu, " +
                        "default");

        // The checkboxes occupy odd rows 3 to 15 with 6dlu gaps, and the colour panel occupies row
        // 17 after a 12dlu gap. Adding a checkbox needs two more row specs and shifts the colour
        // panel's row.
        JPanel panel = new JPanel(layout);
        panel.add(titleLabel, cell.xyw(1, 1, 3, CellConstraints.CENTER, CellConstraints.CENTER));
        panel.add(selectCreateTargetOnOpenCheckBox, cell.xy(2, 3));
        panel.add(keepCreateTargetSelectedCheckBox, cell.xy(2, 5));
        panel.add(setTargetDestinationCheckBox, cell.xy(2, 7));
        panel.add(setTargetRefIDCheckBox, cell.xy(2, 9));
        panel.add(setTargetStrategyRefIDCheckBox, cell.xy(2, 11));
        panel.add(setInternalNotes, cell.xy(2, 13));
        panel.add(setExternalNotes, cell.xy(2, 15));
        panel.add(colorPanel, cell.xy(2, 17));

        // Add main panel and error label to the panel
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "2dlu, fill:default:grow, 2dlu, default, 3dlu"));
        add(panel, cell.xy(2, 2));

        // Add the error label
        add(errorLabel, cell.xy(2, 4));
        errorLabel.setForeground(Color.RED);
        errorLabel.setFontBold();
        errorLabel.setMinimumSize(new Dimension(300, 12));

        addComponentNames();
    }

    /**
     * Creates and initializes a checkbox with the given label and selection state
     *
     * @param label    The label
     * @param selected The selection state
     * @return The initialized checkbox
     */
    private JCheckBox initCheckBox(String label, boolean selected) {
        JCheckBox checkBox = new JCheckBox(label, selected);

        // Zero insets line the checkboxes up flush with the column's left edge.
        NSwingUtils.setMargin(checkBox, new Insets(0, 0, 0, 0));
        return checkBox;
    }

    /**
     * Creates, initializes, and adds a radio button to a button group
     *
     * @param label    The label
     * @param selected The selection state
     * @param group    The button group
     * @return The initialized radio button
     */
    private JRadioButton initRadioButton(String label, boolean selected, ButtonGroup group) {
        JRadioButton radio = new JRadioButton(label, selected);
        NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
        group.add(radio);
        return radio;
    }

    /**
     * Resets components to defaults
     */
    private void resetDefaults() {
        // Defaults come from a freshly made CreateTargetSettings, never from the ticket.
        selectCreateTargetOnOpenCheckBox.setSelected(defaultSettings.isSelectCreateTargetOnOpen());
        keepCreateTargetSelectedCheckBox.setSelected(defaultSettings.isKeepCreateTargetSelected());
        setTargetDestinationCheckBox.setSelected(defaultSettings.isSetTargetDestination());
        setTargetRefIDCheckBox.setSelected(defaultSettings.isSetTargetRefID());
        setTargetStrategyRefIDCheckBox.setSelected(defaultSettings.isSetTargetStrategyRef());
        setInternalNotes.setSelected(defaultSettings.isSetTargetInternalNotes());
        setExternalNotes.setSelected(defaultSettings.isSetTargetExternalNotes());

        useDefaultColor.setSelected(!defaultSettings.isUseCustomTargetCueColor());
        useCustomColor.setSelected(defaultSettings.isUseCustomTargetCueColor());
        customColorButton.setColor(INITIAL_CUSTOM_COLOR);

        errorLabel.setText("");
        errorLabel.setVisible(false);
    }

    /**
     * Whether or not to show this panel
     *
     * @return If the panel should be shown
     */
    public boolean shouldShowPanel() {
        // The tab is shown only when the ticket has the create-target checkbox field and the
        // master user has feature 121 enabled. This requires a non-null ticket.
        return customTicket.containsFieldKey("checkbox.create.target")
                && UserData.getMasterUser().isFeatureEnabled(121);
    }
}
