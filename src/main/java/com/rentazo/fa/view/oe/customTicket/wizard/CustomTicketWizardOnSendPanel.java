/*
 * Builds the wizard page that sets what a custom ticket does after a send: send effects, clearing
 * the symbol or ticket, cycling defaults, resetting size, moving focus, and clearing the paused
 * and trade type fields. The constructor creates and lays out the controls once, picking a shorter
 * layout for depth tickets. After that, loadFromCustomTicket copies the ticket's OnSendOptions
 * into the controls, and saveToCustomTicket writes them back. The widgets themselves hold all
 * state, along with the sorted field keys that feed the focus combo. resetDefaults must run before
 * saved values are restored so that each radio group starts on its no-change choice.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Wizard page that reads and writes the inherited customTicket; the wizard drives it through
 * loadFromCustomTicket, saveToCustomTicket and checkValid.
 */
public class CustomTicketWizardOnSendPanel extends CustomTicketWizardPanel
{
    public static final String TITLE = "On Send";
    private static final String EFFECTS_HEADING = "Send Effects";
    private static final String EFFECT_VISUAL = "Show Visual Effect on Send";
    private static final String EFFECT_SOUND = "Play Sound Effect on Send";
    private static final String CLEAR_HEADING = "Clear Symbol/Ticket";
    private static final String CLEAR_SYMBOL = "Clear Symbol";
    private static final String CLEAR_TICKET = "Clear Ticket";
    /**
     * Shown beside both the clear symbol and clear ticket radios in the normal layout only.
     */
    private static final String CLEAR_AVAILABLE = "(available only on standalone tickets)";
    private static final String DEFAULTS_HEADING = "Reset Field Defaults";
    private static final String DEFAULT_ALL = "Reset/Cycle Symbol Defaults";
    private static final String SIZE_HEADING = "Reset Ticket Size";
    private static final String SIZE_DEFAULT = "Set Size to Default Value";
    private static final String SIZE_VALUE = "Set Size to this Value:";
    private static final String FOCUS_HEADING = "Reset Focus Field";
    private static final String FOCUS_DEFAULT = "Set Focus to Symbol Field (default)";
    private static final String FOCUS_FIELD = "Set Focus to this Field:";
    private static final String HELD_ORDERS_HEADING = "Paused Orders";
    private static final String CLEAR_HELD = "Clear Paused Checkbox";
    private static final String TRADE_TYPE_HEADING = "Trade Type";
    private static final String CLEAR_TRADE_TYPE = "Clear Pro Style Trade Type Field";
    private static final String NO_CHANGE = "No Change";
    /**
     * Placed at index 0 of the focus combo; saving turns this entry back into a null field key.
     */
    private static final String NONE = "(none)";

    /**
     * One constraints object reused for every add; each xy or xyw call overwrites its position
     * just before the add.
     */
    private CellConstraints cell = new CellConstraints();
    private NLabel titleLabel = new NLabel(TITLE);
    private NLabel effectsHeading = new NLabel(EFFECTS_HEADING);
    private JCheckBox visualEffectCheckBox = new JCheckBox(EFFECT_VISUAL);
    private JCheckBox soundEffectCheckBox = new JCheckBox(EFFECT_SOUND);
    private NLabel clearHeading = new NLabel(CLEAR_HEADING);
    private JRadioButton clearNoneRadio = new JRadioButton(NO_CHANGE);
    private JRadioButton clearSymbolRadio = new JRadioButton(CLEAR_SYMBOL);
    private JRadioButton clearTicketRadio = new JRadioButton(CLEAR_TICKET);
    private NLabel defaultsHeading = new NLabel(DEFAULTS_HEADING);
    private JRadioButton defaultsNoneRadio = new JRadioButton(NO_CHANGE);
    private JRadioButton defaultsResetRadio = new JRadioButton(DEFAULT_ALL);
    private NLabel quantityHeading = new NLabel(SIZE_HEADING);
    private JRadioButton quantityNoChangeRadio = new JRadioButton(NO_CHANGE);
    private JRadioButton quantityDefaultRadio = new JRadioButton(SIZE_DEFAULT);
    private JRadioButton quantityValueRadio = new JRadioButton(SIZE_VALUE);
    /**
     * Bounded to 0 through 9999999 in initComponents.
     */
    private NVIntegerField quantityValueField = new NVIntegerField();
    private NLabel focusHeading = new NLabel(FOCUS_HEADING);
    private JRadioButton focusDefaultRadio = new JRadioButton(FOCUS_DEFAULT);
    private JRadioButton focusFieldRadio = new JRadioButton(FOCUS_FIELD);
    /**
     * Holds raw field keys plus NONE; the custom renderer shows display names without changing the
     * model.
     */
    private JComboBox focusFieldCombo = new JComboBox();
    private NLabel heldOrdersHeading = new NLabel(HELD_ORDERS_HEADING);
    private JCheckBox clearHeldCheckBox = new JCheckBox(CLEAR_HELD);
    private NLabel tradeTypeHeading = new NLabel(TRADE_TYPE_HEADING);
    private JCheckBox clearTradeTypeCheckBox = new JCheckBox(CLEAR_TRADE_TYPE);

    /**
     * Rebuilt on each load from the ticket's row or column keys and button bar keys, with spacer
     * and split keys removed, and sorted.
     */
    private List<String> ticketFields;


    /**
     * Builds the controls with no wizard or ticket and loads nothing; main uses it for a
     * standalone preview.
     */
    public CustomTicketWizardOnSendPanel()
    {
        super(null, null);
        initComponents();
        resetDefaults();
    }


    public CustomTicketWizardOnSendPanel(final WizardDialog parentWizard, final OECustomTicket customTicket)
    {
        super(parentWizard, customTicket);
        initComponents();
        resetDefaults();
        // Runs after resetDefaults so saved options override the defaults.
        loadFromCustomTicket();
    }


    public void loadFromCustomTicket()
    {
        // Collect up all the real fields in the custom ticket.
        ticketFields = new ArrayList<String>();
        // Row tickets gather keys row by row and column tickets gather them column by column; any
        // other ticket type adds only button bar keys.
        if (customTicket instanceof CustomRowTicket)
        {
            CustomRowTicket ticket = (CustomRowTicket) customTicket;
            int rowCount = ticket.getRowCount();
            for (int index = 0; index < rowCount; ++index)
            {
                List<String> keys = ticket.getRowKeys(index);
                ticketFields.addAll(keys);
            }
        }
        else if (customTicket instanceof CustomColumnTicket)
        {
            CustomColumnTicket ticket = (CustomColumnTicket) customTicket;
            int columnCount = ticket.getColumnCount();
            for (int index = 0; index < columnCount; ++index)
            {
                List<String> keys = ticket.getColumnKeys(index);
                ticketFields.addAll(keys);
            }
        }
        if (customTicket.hasButtonBar())
        {
            List<String> keys = customTicket.getButtonBarKeys();
            ticketFields.addAll(keys);
        }
        // Spacer and split keys are stripped before sorting so the combo lists only real fields.
        OECustomTicket.removeSpacerAndSplitKeys(ticketFields);
        Collections.sort(ticketFields, new FieldKeyComparator());

        // Repopulate the combo box's list of fields.
        Vector<String> vector = new Vector<String>(ticketFields);
        // NONE is inserted after sorting so it stays first whatever the comparator does.
        vector.add(0, NONE);
        DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
        focusFieldCombo.setModel(model);

        // Reset all on send options to default value
        resetDefaults();
        // Restore saved settings
        OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
        // Only true values matter inside radio groups: Swing ignores setSelected(false) on a
        // grouped radio, so a false flag keeps the no-change choice from resetDefaults. If both
        // clear flags were true, clearTicketRadio is set later and would win.
        visualEffectCheckBox.setSelected(onSend.isShowVisualEffectOnSend());
        soundEffectCheckBox.setSelected(onSend.isPlaySoundEffectOnSend());
        clearSymbolRadio.setSelected(onSend.isClearSymbolOnSend());
        clearTicketRadio.setSelected(onSend.isClearTicketOnSend());
        clearHeldCheckBox.setSelected(onSend.isClearHeldOnSend());
        clearTradeTypeCheckBox.setSelected(onSend.isClearTradeTypeOnSend());
        defaultsResetRadio.setSelected(onSend.isCycleDefaultsOnSend());
        quantityDefaultRadio.setSelected(onSend.isDefaultSizeOnSend());
        quantityValueRadio.setSelected(onSend.isSetSizeOnSend());
        // The stored size is restored even when neither size radio is chosen, so it reappears if
        // the user later picks the value option.
        quantityValueField.setValue(onSend.getSizeOnSendValue());
        // The two focus radios take opposite values, so exactly one of them ends up selected.
        focusDefaultRadio.setSelected(!onSend.isFocusOnSend());
        focusFieldRadio.setSelected(onSend.isFocusOnSend());
        String focusFieldKey = onSend.getFocusOnSendField();
        // A null or empty key leaves index 0 from resetDefaults in place. A key missing from the
        // list leaves the selection unchanged, because a non-editable JComboBox ignores items that
        // are not in its model.
        if (Util.isNotEmpty(focusFieldKey))
        {
            focusFieldCombo.setSelectedItem(focusFieldKey);
        }

        // If the focus field isn't set, default to no change.
        int selected = focusFieldCombo.getSelectedIndex();
        // Falls back to the NONE entry whenever nothing is selected.
        if (selected == -1)
        {
            focusFieldCombo.setSelectedIndex(0);
        }
        // For order tickets, only show the held and trade type options if the ticket has those fields.
        if (customTicket.getTicketType() == OECustomTicket.TicketType.ORDER_TICKET)
        {
            // Numbering continues after the five fixed sections. With both fields present, held
            // becomes "6." and trade type "7."; with only the trade type field present, trade type
            // becomes "6." and held is hidden.
            int itemNumber = 6;
            boolean hasHeldField = ticketFields.contains("checkbox.held");
            heldOrdersHeading.setVisible(hasHeldField);
            clearHeldCheckBox.setVisible(hasHeldField);
            if (hasHeldField)
            {
                heldOrdersHeading.setText(itemNumber + ".  " + HELD_ORDERS_HEADING);
                ++itemNumber;
            }
            boolean hasTradeTypeField = ticketFields.contains("field.tradeType.combo");
            tradeTypeHeading.setVisible(hasTradeTypeField);
            clearTradeTypeCheckBox.setVisible(hasTradeTypeField);
            if (hasTradeTypeField)
            {
                tradeTypeHeading.setText(itemNumber + ".  " + TRADE_TYPE_HEADING);
                ++itemNumber;
            }
        }
    }


    public void saveToCustomTicket()
    {
        // Get the on send options from the custom ticket and clear them.
        OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
        // Clearing first means any option not written below keeps whatever clear leaves, as the
        // held option does when its checkbox is hidden.
        onSend.clear();

        // Update the options with the current settings.
        onSend.setShowVisualEffectOnSend(visualEffectCheckBox.isSelected());
        onSend.setPlaySoundEffectOnSend(soundEffectCheckBox.isSelected());
        onSend.setClearSymbolOnSend(clearSymbolRadio.isSelected());
        onSend.setClearTicketOnSend(clearTicketRadio.isSelected());
        onSend.setCycleDefaultsOnSend(defaultsResetRadio.isSelected());
        onSend.setDefaultSizeOnSend(quantityDefaultRadio.isSelected());
        onSend.setSizeOnSend(quantityValueRadio.isSelected());
        // isVisible reads the flag that loadFromCustomTicket lowers for order tickets lacking the
        // held field; the flag does not reflect whether the checkbox was added to a layout.
        if (clearHeldCheckBox.isVisible())
        {
            onSend.setClearHeldOnSend(clearHeldCheckBox.isSelected());
        }
        // A hidden trade type checkbox always saves false, whatever its selection.
        onSend.setClearTradeTypeOnSend(clearTradeTypeCheckBox.isVisible() &&
                                       clearTradeTypeCheckBox.isSelected());

        // Get the new ticket size from the field.
        int size = 0;
        // Anything other than a Number, such as null, saves a size of 0.
        Object value = quantityValueField.getValue();
        if (value instanceof Number)
        {
            Number n = (Number) value;
            size = n.intValue();
        }
        onSend.setSizeOnSendValue(size);

        // Get the field focus options.
        onSend.setFocusOnSend(focusFieldRadio.isSelected());
        String focusFieldKey = null;
        // Index 0 is the NONE entry, so it saves a null key rather than the "(none)" text.
        if (focusFieldCombo.getSelectedIndex() != 0)
        {
            focusFieldKey = (String) focusFieldCombo.getSelectedItem();
        }
        onSend.setFocusOnSendField(focusFieldKey);
    }


    /**
     * Always accepts, so this page never blocks the wizard.
     */
    public boolean checkValid()
    {
        // Nothing to check - always good to go.
        return true;
    }


    private void initComponents()
    {
        // Initialize the checkbox and radio button controls.
        initComp(visualEffectCheckBox);
        initComp(soundEffectCheckBox);
        initComp(clearNoneRadio);
        initComp(clearSymbolRadio);
        initComp(clearTicketRadio);
        // Each group lives only in a local variable; the radios' models keep the group, which is
        // what makes the radios in a group exclusive.
        ButtonGroup clearGroup = new ButtonGroup();
        clearGroup.add(clearNoneRadio);
        clearGroup.add(clearSymbolRadio);
        clearGroup.add(clearTicketRadio);
        initComp(defaultsNoneRadio);
        initComp(defaultsResetRadio);
        ButtonGroup defaultsGroup = new ButtonGroup();
        defaultsGroup.add(defaultsNoneRadio);
        defaultsGroup.add(defaultsResetRadio);
        initComp(quantityNoChangeRadio);
        initComp(quantityDefaultRadio);
        initComp(quantityValueRadio);
        ButtonGroup quantityGroup = new ButtonGroup();
        quantityGroup.add(quantityNoChangeRadio);
        quantityGroup.add(quantityDefaultRadio);
        quantityGroup.add(quantityValueRadio);
        // Bounds handed to the field: sizes from 0 up to 9999999.
        quantityValueField.setMinValue(0);
        quantityValueField.setMaxValue(9999999);
        initComp(focusDefaultRadio);
        initComp(focusFieldRadio);
        ButtonGroup focusGroup = new ButtonGroup();
        focusGroup.add(focusDefaultRadio);
        focusGroup.add(focusFieldRadio);
        // The popup shows up to 15 rows before scrolling, and the prototype text sets the combo
        // width instead of measuring every item.
        focusFieldCombo.setMaximumRowCount(15);
        focusFieldCombo.setPrototypeDisplayValue("Limit Price (big buttons)");

        // We want to show language-specific field names, but not overwrite the underlying model with
        // them (we want to use the actual field keys), so use a custom renderer in the combo.
        focusFieldCombo.setRenderer(new DefaultListCellRenderer()
        {
            // Casts each item to a String key and shows getFieldName's result, falling back to the
            // key itself when that returns null. NONE passes through the same lookup.
            public Component getListCellRendererComponent(JList list, Object value, int index,
            		boolean isSelected, boolean cellHasFocus)
            {
                String fieldKey = (String) value;
                String fieldName = getFieldName(fieldKey);
                if (fieldName == null)
                {
                    fieldName = fieldKey;
                }
                value = fieldName;
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        initComp(clearHeldCheckBox);
        initComp(clearTradeTypeCheckBox);


        // Switch the headline label to boldish.
        titleLabel.setFontStyle(Font.BOLD, 4);

        // Bold the section headings.
        effectsHeading.setFontBold();
        clearHeading.setFontBold();
        defaultsHeading.setFontBold();
        quantityHeading.setFontBold();
        focusHeading.setFontBold();

        heldOrdersHeading.setFontBold();
        tradeTypeHeading.setFontBold();
        // Only depth tickets get the reduced layout; every other type gets the full seven-section
        // form.
        if (customTicket.getTicketType() == OECustomTicket.TicketType.DEPTH_TICKET)
        {
            layoutForDepthTrading();
        }
        else
        {
            layoutForNormalTicket();
        }
        // Reapplies the fixed component names after layout.
        setComponentNames();
    }


    private void layoutForNormalTicket()
    {
        // Add sequencing numbers to descriptive labels.
        effectsHeading.setText("1.  " + EFFECTS_HEADING);
        clearHeading.setText("2.  " + CLEAR_HEADING);
        defaultsHeading.setText("3.  " + DEFAULTS_HEADING);
        quantityHeading.setText("4.  " + SIZE_HEADING);
        focusHeading.setText("5.  " + FOCUS_HEADING);

        // Provisional numbers; loadFromCustomTicket renumbers these two for order tickets
        // depending on which fields exist.
        heldOrdersHeading.setText("6.  " + HELD_ORDERS_HEADING);
        tradeTypeHeading.setText("7.  " + TRADE_TYPE_HEADING);

        // Add subheading to clear heading.
        JPanel pClear = new JPanel(new FormLayout("default, 10px, default", "default, default"));
        pClear.add(clearSymbolRadio, cell.xy(1, 1));
        pClear.add(clearTicketRadio, cell.xy(1, 2));
        pClear.add(new JLabel(CLEAR_AVAILABLE), cell.xy(3, 1));
        pClear.add(new JLabel(CLEAR_AVAILABLE), cell.xy(3, 2));

        // Put the size value radio and field together on one line.
        JPanel quantityValuePanel = new JPanel(new FormLayout("default, 2dlu, default", "default"));
        quantityValuePanel.add(quantityValueRadio, cell.xy(1, 1));
        quantityValuePanel.add(quantityValueField, cell.xy(3, 1));

        // Put the field focus combo and label together on one line.
        JPanel focusFieldPanel = new JPanel(new FormLayout("default, 2dlu, default", "default"));
        focusFieldPanel.add(focusFieldRadio, cell.xy(1, 1));
        focusFieldPanel.add(focusFieldCombo, cell.xy(3, 1));

        // Create panel for all components.
        String colSpec = "10dlu, default, 10dlu, left:default:grow, 5dlu";
        // Row 1 is the title. Sections start at rows 3, 6, 10, 13, 17, 20 and 22, separated by
        // fixed dlu gap rows. Row 8 is declared but nothing is placed in it.
        String rowSpec = "default, 10dlu, default, default, 7dlu, default, default, default, " +
                         "7dlu, default, default, 7dlu, default, default, default, 6dlu, default, " +
                         "default, 6dlu, default, 6dlu, default";
        JPanel panel = new JPanel(new FormLayout(colSpec, rowSpec));
        // The title spans all five columns and is centred both ways.
        panel.add(titleLabel, cell.xyw(1, 1, 5, "C,C"));
        panel.add(effectsHeading, cell.xy(2, 3));
        panel.add(visualEffectCheckBox, cell.xy(4, 3));
        panel.add(soundEffectCheckBox, cell.xy(4, 4));

        panel.add(clearHeading, cell.xy(2, 6));
        panel.add(clearNoneRadio, cell.xy(4, 6));
        panel.add(pClear, cell.xy(4, 7));

        panel.add(defaultsHeading, cell.xy(2, 10));
        panel.add(defaultsNoneRadio, cell.xy(4, 10));
        panel.add(defaultsResetRadio, cell.xy(4, 11));

        panel.add(quantityHeading, cell.xy(2, 13));
        panel.add(quantityNoChangeRadio, cell.xy(4, 13));
        panel.add(quantityDefaultRadio, cell.xy(4, 14));
        panel.add(quantityValuePanel, cell.xy(4, 15));

        panel.add(focusHeading, cell.xy(2, 17));
        panel.add(focusDefaultRadio, cell.xy(4, 17));
        panel.add(focusFieldPanel, cell.xy(4, 18));

        panel.add(heldOrdersHeading, cell.xy(2, 20));
        panel.add(clearHeldCheckBox, cell.xy(4, 20));

        panel.add(tradeTypeHeading, cell.xy(2, 22));
        panel.add(clearTradeTypeCheckBox, cell.xy(4, 22));

        // Add the panel to this.
        String wrapperColSpec = "5dlu, fill:default:grow, 5dlu";
        String wrapperRowSpec = "2dlu, fill:default:grow, 5dlu";
        setLayout(new FormLayout(wrapperColSpec, wrapperRowSpec));

        add(panel, cell.xy(2, 2));
        setComponentNames();
    }


    //
    // Layout for depth transactions reduces the number of descriptions to show.
    //
    private void layoutForDepthTrading()
    {
        // Add sequencing numbers to descriptive labels.
        effectsHeading.setText("1.  " + EFFECTS_HEADING);
        // Sound, clear, focus and trade type sections are left out, so the remaining sections are
        // numbered 1 through 4. Those controls still exist, and saveToCustomTicket still reads
        // them.
        defaultsHeading.setText("2.  " + DEFAULTS_HEADING);
        quantityHeading.setText("3.  " + SIZE_HEADING);

        // Stays numbered 4 because the renumbering in loadFromCustomTicket runs only for
        // ORDER_TICKET.
        heldOrdersHeading.setText(4 + ".  " + HELD_ORDERS_HEADING);

        // Put the size value radio and field together on one line.
        JPanel quantityValuePanel = new JPanel(new FormLayout("default, 2dlu, default", "default"));
        quantityValuePanel.add(quantityValueRadio, cell.xy(1, 1));
        quantityValuePanel.add(quantityValueField, cell.xy(3, 1));

        // Create panel for all components.
        String colSpec = "10dlu, default, 10dlu, left:default:grow, 5dlu";
        // Sections start at rows 3, 6, 9 and 13. Row 4 stays empty because only the visual effect
        // checkbox is placed here.
        String rowSpec = "default, 10dlu, default, default, 7dlu, default, default, " +
                         "7dlu, default, default, default, 6dlu, default";
        JPanel panel = new JPanel(new FormLayout(colSpec, rowSpec));
        panel.add(titleLabel, cell.xyw(1, 1, 5, "C,C"));
        panel.add(effectsHeading, cell.xy(2, 3));
        panel.add(visualEffectCheckBox, cell.xy(4, 3));

        panel.add(defaultsHeading, cell.xy(2, 6));
        panel.add(defaultsNoneRadio, cell.xy(4, 6));
        panel.add(defaultsResetRadio, cell.xy(4, 7));

        panel.add(quantityHeading, cell.xy(2, 9));
        panel.add(quantityNoChangeRadio, cell.xy(4, 9));
        panel.add(quantityDefaultRadio, cell.xy(4, 10));
        panel.add(quantityValuePanel, cell.xy(4, 11));

        panel.add(heldOrdersHeading, cell.xy(2, 13));
        panel.add(clearHeldCheckBox, cell.xy(4, 13));

        // Add the panel to this.
        String wrapperColSpec = "5dlu, fill:default:grow, 5dlu";
        String wrapperRowSpec = "2dlu, fill:default:grow, 5dlu";
        setLayout(new FormLayout(wrapperColSpec, wrapperRowSpec));
        add(panel, cell.xy(2, 2));
        setComponentNames();
    }


    /**
     * Default state: visual effect on, sound off, each radio group on its first choice, held
     * clearing off and trade type clearing on.
     */
    private void resetDefaults()
    {
        // Set all options to their default values.
        visualEffectCheckBox.setSelected(true);
        soundEffectCheckBox.setSelected(false);
        clearNoneRadio.setSelected(true);
        defaultsNoneRadio.setSelected(true);
        quantityNoChangeRadio.setSelected(true);
        focusDefaultRadio.setSelected(true);
        // The combo is empty until the first load, and setSelectedIndex(0) on an empty JComboBox
        // throws IllegalArgumentException.
        if (focusFieldCombo.getItemCount() > 0)
        {
            focusFieldCombo.setSelectedIndex(0);
        }
        clearHeldCheckBox.setSelected(false);
        clearTradeTypeCheckBox.setSelected(true);
    }


    private void initComp(JRadioButton radio)
    {
        // Zero margin and a thin empty border (2px top, 1px bottom) keep stacked radio rows tight.
        radio.setMargin(new Insets(0, 0, 0, 0));
        radio.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
    }


    private void initComp(JCheckBox checkbox)
    {
        // Same tight spacing as the radio overload, applied to checkboxes.
        checkbox.setMargin(new Insets(0, 0, 0, 0));
        checkbox.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
    }


    /**
     * Shows the page alone in a frame for previewing the layout.
     */
    public static void main(String[] args)
    {
        try
        {
            // If the system look and feel cannot be set, the exception is swallowed and Swing's
            // default look stays.
            String lf = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(lf);
        }
        catch (Exception e)
        {
        }
        CustomTicketWizardOnSendPanel panel = new CustomTicketWizardOnSendPanel();
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        String colSpec = "5px, fill:default:grow, 5px";
        String rowSpec = "5px, fill:default:grow, 5px";
        frame.getContentPane().setLayout(new FormLayout(colSpec, rowSpec));
        // The string constraint places the panel at column 2, row 2, inside 5px margins.
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }


    private void setComponentNames()
    {
        // Fixed names readable through getName; because the values never change, repeated calls
        // from initComponents and the layout methods leave the same result.
        visualEffectCheckBox.setName("checkBox.visual.effect");
        soundEffectCheckBox.setName("checkBox.sound.effect");
        clearNoneRadio.setName("radioButton.clear.none");
        clearSymbolRadio.setName("radioButton.clear.symbol");
        clearTicketRadio.setName("radioButton.clear.ticket");
        defaultsNoneRadio.setName("radioButton.defaults.none");
        defaultsResetRadio.setName("radioButton.defaults.reset");
        quantityNoChangeRadio.setName("radioButton.quantity.no.change");
        quantityDefaultRadio.setName("radioButton.quantity.default");
        quantityValueRadio.setName("radioButton.quantity.value");
        quantityValueField.setName("field.quantity.value");
        focusDefaultRadio.setName("radioButton.focus.default");
        focusFieldRadio.setName("radioButton.focus.field");
        focusFieldCombo.setName("comboBox.focus.field");
        clearHeldCheckBox.setName("checkBox.clear.held");
        clearTradeTypeCheckBox.setName("checkBox.clear.trade.type");
    }
}
