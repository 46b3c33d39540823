/*
 * Edits and stores the layout of a size keypad on a custom ticket: grid rows and columns, the
 * quantity shown on each cell, whether the last cell is a disabled CLR cell, and whether a click
 * replaces or adds to the size. Each setting is a string property under SIZE_GRID_FIELD in the
 * ticket. The constructor builds the widgets, applies defaults and then loads the ticket. Edits
 * switch the panel to custom settings; Apply or a save rebuilds the grid through setGridSize and
 * setQuantityValues, and saveToCustomTicket writes it back. The static applySettings reads the
 * same properties and pushes them into a live SizeButtonGrid.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;
import com.rentazo.fa.view.oe.futures.SizeButtonDocInputVerifier;
import com.rentazo.fa.view.oe.futures.SizeButtonDocument;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SizeButtonValueWrapper;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomTicketWizardSizeKeypadPanel extends CustomTicketWizardPanel {
    public static final String TITLE = "Size Keypad";

    /**
     * Every property below is stored as a sub-key of this field name on the ticket.
     */
    public static final String SIZE_GRID_FIELD = "field.size.keypad";
    public static final String SIZE_GRID_CUSTOM = "custom";
    public static final String SIZE_GRID_ROWS = "rows";
    public static final String SIZE_GRID_COLUMNS = "columns";
    /**
     * Prefix for per-cell values, indexed from 0 in row-major order, so a 3x2 grid uses rcValue.0
     * to rcValue.5.
     */
    public static final String SIZE_GRID_RC_VALUE = "rcValue.";
    /**
     * Key holding the keypad mode; any stored value other than CLICK_MODE_REPLACE, compared
     * without case, is read as add-subtract.
     */
    public static final String CLICK_MODE = "clickMode.";
    public static final String CLICK_MODE_REPLACE = "replace";
    public static final String CLICK_MODE_ADD_SUBTRACT = "add-subtract";
    public static final String CLEAR_BUTTON = "clearButton";

    private static final int DEFAULT_ROWS = 3;
    private static final int DEFAULT_COLUMNS = 2;
    /**
     * Upper and lower bounds shared by the row and column fields; setGridSize clamps to the same
     * 1..6 range.
     */
    private static final int MAX_RC = 6;
    private static final int MIN_RC = 1;

    /**
     * Dimensions of the grid currently built in keypadPanel; applyAction falls back to them when a
     * field holds no number.
     */
    private int gridRows = DEFAULT_ROWS;
    private int gridColumns = DEFAULT_COLUMNS;
    /**
     * Text fields laid out as keypad cells in row-major order; when the clear button is included,
     * the last entry is the disabled CLR field. After setGridSize the size equals rows times
     * columns.
     */
    private List<JTextField> buttonList = new ArrayList();
    /**
     * Quantities backing the value cells; setQuantityValues sizes it to at least
     * buttonList.size(), so saveButtonValuesToValuesList can set by index without growing it.
     */
    private List<SizeButtonValueWrapper> valuesList = new ArrayList();
    /**
     * Quantities used when no custom values exist, chosen from the security type by
     * setSecurityType.
     */
    private int[] defaultQuantities = SizeButtonGrid.defaultQuantitiesStock;

    /**
     * Replaced by the laid-out panel in initComponents; setGridSize revalidates and repaints it
     * after rebuilding the grid.
     */
    private JPanel cleanPanel = new JPanel();
    /**
     * Holds only the keypad cells; setGridSize clears it and gives it a new layout each time.
     */
    private JPanel keypadPanel = new JPanel();

    private JRadioButton useDefault = new JRadioButton("Use Default Settings");
    private JRadioButton useCustom = new JRadioButton("Use Custom Settings");

    private NLabel includeClearLabel = new NLabel("Include Clear Button");
    private JCheckBox includeClearCheckBox = new JCheckBox("", true);

    private NLabel keypadModeLabel = new NLabel("Keypad Button Mode");
    private JRadioButton keypadModeReplace = new JRadioButton("Click Replaces Size");
    private JRadioButton keypadModeAdditive = new JRadioButton("Click Adds to Size, Right Click Subtracts from Size");

    private JLabel columnsLabel = new JLabel("Number of Columns (1 - 6)");
    private JLabel rowsLabel = new JLabel("Number of Rows (1 - 6)");

    /**
     * Number fields limited to MIN_RC..MAX_RC; a text change in either one selects useCustom
     * through changeListener.
     */
    private NVIntegerField columnsField = new NVIntegerField(DEFAULT_COLUMNS, MIN_RC, MAX_RC);
    private NVIntegerField rowsField = new NVIntegerField(DEFAULT_ROWS, MIN_RC, MAX_RC);

    private JButton applyButton = new JButton("Apply");

    private CellConstraints cell = new CellConstraints();
    /**
     * Shared by the mode buttons, the clear checkbox and the row, column and cell documents, so
     * any edit marks the settings as custom.
     */
    private MyChangeListener changeListener = new MyChangeListener();

    /**
     * Builds a stand-alone panel with no wizard or ticket, used by main; it never calls
     * loadFromCustomTicket because there is no ticket to read.
     */
    public CustomTicketWizardSizeKeypadPanel() {
        super(null, null);
        setSecurityType(SecurityType.STOCK);
        initComponents();
        resetDefaults();
    }

    /**
     * initComponents runs first so the button groups, listeners and cleanPanel are in place before
     * defaults are applied; then the ticket's stored settings replace those defaults.
     */
    public CustomTicketWizardSizeKeypadPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        setSecurityType(customTicket.getSecurityType());
        initComponents();
        resetDefaults();
        loadFromCustomTicket();
    }

    /**
     * Selects default settings, the clear button and add-subtract mode, then builds the default
     * 2-column by 3-row grid filled from defaultQuantities.
     */
    private void resetDefaults() {
        useDefault.setSelected(true);
        includeClearCheckBox.setSelected(true);
        keypadModeAdditive.setSelected(true);
        setGridSize(DEFAULT_COLUMNS, DEFAULT_ROWS, includeClearCheckBox.isSelected());
        setQuantityValues(defaultQuantities, includeClearCheckBox.isSelected());
    }

    /**
     * A null security type falls back to stock, and so does any type other than stock, options or
     * futures.
     */
    private void setSecurityType(SecurityType stype) {
        if (stype == null) {
            // set default
            stype = SecurityType.STOCK;
        }
        if (stype == SecurityType.STOCK) {
            defaultQuantities = SizeButtonGrid.defaultQuantitiesStock;
        } else if (stype == SecurityType.OPTIONS) {
            defaultQuantities = SizeButtonGrid.defaultQuantitiesOptions;
        } else if (stype == SecurityType.FUTURES) {
            defaultQuantities = SizeButtonGrid.defaultQuantitiesFutures;
        } else {
            defaultQuantities = SizeButtonGrid.defaultQuantitiesStock;
        }
    }

    /**
     * No input on this page is rejected, so the wizard can always move on.
     */
    public boolean checkValid() {
        return true;
    }

    /**
     * Resets everything first so any property missing from the ticket keeps its default, then
     * overrides each setting that is stored.
     */
    public void loadFromCustomTicket() {
        // start by setting to defaults
        setSecurityType(customTicket.getSecurityType());
        resetDefaults();

        // check for "use custom" settings
        boolean custom = getBooleanProperty(customTicket, SIZE_GRID_CUSTOM, false);
        // Both radio buttons are set explicitly; since they share a ButtonGroup, selecting one
        // also clears the other.
        useCustom.setSelected(custom);
        useDefault.setSelected(!custom);

        // Include clear button?
        boolean hasClearButton = getBooleanProperty(customTicket, CLEAR_BUTTON, true);
        includeClearCheckBox.setSelected(hasClearButton);

        // Get keypad mode
        String mode = customTicket.getFieldProperty(SIZE_GRID_FIELD, CLICK_MODE);
        // A missing mode property gives null, which equalsIgnoreCase treats as no match, so the
        // additive mode is chosen.
        if (CLICK_MODE_REPLACE.equalsIgnoreCase(mode)) {
            keypadModeReplace.setSelected(true);
        } else {
            keypadModeAdditive.setSelected(true);
        }

        // Get grid size
        int rows = getIntProperty(customTicket, SIZE_GRID_ROWS, DEFAULT_ROWS);
        int columns = getIntProperty(customTicket, SIZE_GRID_COLUMNS, DEFAULT_COLUMNS);
        // The stored size is clamped to 1..6 inside setGridSize, so out-of-range values still
        // yield a valid grid.
        setGridSize(columns, rows, hasClearButton);

        // Get quantity values
        String value = getStringProperty(customTicket, SIZE_GRID_RC_VALUE + "0", String.valueOf("-2"));
        // The "-2" default marks rcValue.0 as absent; only then are the security-type defaults
        // used instead of stored values.
        if (value.equals("-2")) {
            // use default values
            setQuantityValues(defaultQuantities, hasClearButton);
        } else {
            // otherwise, use custom values
            ArrayList<SizeButtonValueWrapper> values = new ArrayList();
            // Misses are counted in total rather than in a row, so reading stops after the third
            // absent index; with keys 0 to 5 stored, indices 6, 7 and 8 miss and the list ends
            // with 9 entries, the last three being 0.
            int notFoundCount = 0;
            int index = 0;
            // Each missing index still adds a 0 entry, so later values keep their positions.
            while (notFoundCount < 3) {
                value = getStringProperty(customTicket, SIZE_GRID_RC_VALUE + index, String.valueOf(Integer.MIN_VALUE));
                if (value.equals(String.valueOf(Integer.MIN_VALUE))) {
                    ++notFoundCount;
                    values.add(new SizeButtonValueWrapper(0));
                } else {
                    values.add(new SizeButtonValueWrapper(value));
                }
                ++index;
            }
            setQuantityValues(values, hasClearButton);
        }
    }

    /**
     * Runs applyAction first so the saved size and values match the fields even if Apply was never
     * clicked, then writes every setting as a string property.
     */
    public void saveToCustomTicket() {
        // first re-apply!
        applyAction();

        // save "use custom" settings
        customTicket.putFieldProperty(SIZE_GRID_FIELD, SIZE_GRID_CUSTOM, Boolean.toString(useCustom.isSelected()));
        // save grid size
        customTicket.putFieldProperty(SIZE_GRID_FIELD, SIZE_GRID_ROWS, Integer.toString(gridRows));
        customTicket.putFieldProperty(SIZE_GRID_FIELD, SIZE_GRID_COLUMNS, Integer.toString(gridColumns));

        // save include clear button
        customTicket.putFieldProperty(SIZE_GRID_FIELD, CLEAR_BUTTON, Boolean.toString(includeClearCheckBox.isSelected()));

        // save keypad button mode
        String mode = keypadModeReplace.isSelected() ? CLICK_MODE_REPLACE : CLICK_MODE_ADD_SUBTRACT;
        customTicket.putFieldProperty(SIZE_GRID_FIELD, CLICK_MODE, mode);

        // save button values
        saveButtonValuesToValuesList();
        // The CLR cell holds no quantity, so it is left out of the value count; a 3x2 grid with a
        // clear button stores real values in rcValue.0 to rcValue.4.
        boolean hasClearButton = includeClearCheckBox.isSelected();
        int valuesCount = buttonList.size();
        if (hasClearButton) {
            --valuesCount;
        }
        // Each cell index is first written as "0" and then overwritten when a value exists, so the
        // CLR slot and any cell past valuesList are stored as 0.
        for (int index = 0; index < buttonList.size(); index++) {
            customTicket.putFieldProperty(SIZE_GRID_FIELD, SIZE_GRID_RC_VALUE + index, "0");
            if ((index < valuesList.size()) && (index < valuesCount)) {
                SizeButtonValueWrapper value = valuesList.get(index);
                customTicket.putFieldProperty(SIZE_GRID_FIELD, SIZE_GRID_RC_VALUE + index, value.toString());
            }
        }
    }

    private void saveButtonValuesToValuesList() {
        // copy the current button texts into the values list
        boolean includeClearButton = includeClearCheckBox.isSelected();
        // Reads the value cells back into valuesList at matching indexes, leaving out the last
        // field when the clear button is included.
        int valuesCount = buttonList.size();
        if (includeClearButton) {
            --valuesCount;
        }
        // The clear checkbox can be unticked without pressing Apply, so the last field may still
        // be the CLR field; its text is stored as 0 in that case.
        for (int index = 0; index < valuesCount; index++) {
            // store current values
            JTextField button = buttonList.get(index);
            // make sure CLR does not get saved if include clear button is not checked!
            String buttonText = (((!includeClearButton) && (button.getText().equalsIgnoreCase("CLR")))
                    ? "0"
                    : button.getText());
            // Replaces valuesList entries in place; valuesList must already hold at least
            // valuesCount entries, which setQuantityValues ensures.
            SizeButtonValueWrapper qty = new SizeButtonValueWrapper(buttonText);
            valuesList.set(index, qty);
        }
    }

    private void initComponents() {
        // Two groups keep default/custom and replace/add choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(useDefault);
        group.add(useCustom);
        ButtonGroup group2 = new ButtonGroup();
        group2.add(keypadModeReplace);
        group2.add(keypadModeAdditive);

        // Strips margins and borders so these toggles line up with the labels in the form layout.
        initComponent(useDefault);
        initComponent(useCustom);
        initComponent(keypadModeReplace);
        initComponent(keypadModeAdditive);
        initComponent(includeClearCheckBox);
        includeClearCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);

        // Attaching the shared listener after the groups are set up means clicking a mode or
        // toggling clear switches the page to custom settings.
        keypadModeAdditive.addActionListener(changeListener);
        keypadModeReplace.addActionListener(changeListener);
        includeClearCheckBox.addActionListener(changeListener);
        rowsField.getDocument().addDocumentListener(changeListener);
        columnsField.getDocument().addDocumentListener(changeListener);

        // A temporary bold label supplies the font for the two top-level choices.
        NLabel tmp = new NLabel();
        tmp.setFontBold();
        useDefault.setFont(tmp.getFont());
        useCustom.setFont(tmp.getFont());

        rowsField.setColumns(3);
        columnsField.setColumns(3);
        rowsField.setHorizontalAlignment(SwingConstants.RIGHT);
        columnsField.setHorizontalAlignment(SwingConstants.RIGHT);

        // Apply always counts as choosing custom settings before the grid is rebuilt.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                useCustom.setSelected(true);
                applyAction();
            }
        });

        // Each sub-panel has a 2-column layout whose leading 10dlu column indents the radio
        // buttons under their label.
        JPanel modePanel = new JPanel(new FormLayout("10dlu, left:default:grow", "pref, 4dlu, pref, 2dlu, pref, 5dlu"));
        modePanel.add(keypadModeLabel, cell.xyw(1, 1, 2));
        modePanel.add(keypadModeAdditive, cell.xy(2, 3));
        modePanel.add(keypadModeReplace, cell.xy(2, 5));

        JPanel rcPanel = new JPanel(new FormLayout("default, 10dlu, fill:default, 15dlu, default, 0px:grow", "pref, pref, 2dlu, pref, 5dlu"));
        rcPanel.add(rowsLabel, cell.xy(1, 1));
        rcPanel.add(rowsField, cell.xy(3, 1));
        rcPanel.add(columnsLabel, cell.xy(1, 2));
        rcPanel.add(columnsField, cell.xy(3, 2));
        rcPanel.add(applyButton, cell.xywh(5, 1, 1, 4, "C,C"));
        rcPanel.add(includeClearLabel, cell.xy(1, 4));
        rcPanel.add(includeClearCheckBox, cell.xy(3, 4));

        // Rows 2, 4, 6, 8 and 10 hold the two choices, the mode panel, the size panel and the
        // keypad; the odd rows are spacers.
        cleanPanel = new JPanel(new FormLayout("20dlu, 10dlu, left:default:grow", "5px, default, 5dlu, default, 5dlu, default, 2dlu, default, 5dlu, pref, 5px"));
        cleanPanel.add(useDefault, cell.xyw(1, 2, 3));
        cleanPanel.add(useCustom, cell.xyw(1, 4, 3));
        cleanPanel.add(modePanel, cell.xyw(2, 6, 2));
        cleanPanel.add(rcPanel, cell.xyw(2, 8, 2));
        cleanPanel.add(keypadPanel, cell.xy(3, 10));

        NLabel titleLabel = new NLabel(TITLE);
        titleLabel.setFontStyle(Font.BOLD, 4);

        // The title is centred above cleanPanel, which fills the remaining height.
        setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu", "3dlu, default, 5dlu, fill:default:grow, 5dlu"));
        add(titleLabel, cell.xy(2, 2, "C,C"));
        add(cleanPanel, cell.xy(2, 4));
    }

    /**
     * Selecting useCustom on any button action or document change is the only reaction; the grid
     * is not rebuilt until Apply or save.
     */
    private class MyChangeListener implements ActionListener, DocumentListener {
        public void actionPerformed(ActionEvent e) {
            useCustom.setSelected(true);
        }

        public void changedUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }

        public void insertUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }

        public void removeUpdate(DocumentEvent e) {
            useCustom.setSelected(true);
        }
    }

    /**
     * Captures the typed cell values before the grid is rebuilt, then rebuilds with the sizes in
     * the row and column fields and refills the cells.
     */
    private void applyAction() {
        saveButtonValuesToValuesList();
        // A copy is needed because setQuantityValues clears valuesList before reading its
        // argument; passing valuesList itself would lose every value.
        List<SizeButtonValueWrapper> values = new ArrayList(valuesList);

        // If a field holds no Number, the current grid dimension is kept.
        int rows = gridRows;
        int columns = gridColumns;
        Object value = rowsField.getValue();
        if (value instanceof Number) {
            rows = ((Number)value).intValue();
        }
        value = columnsField.getValue();
        if (value instanceof Number) {
            columns = ((Number)value).intValue();
        }
        setGridSize(columns, rows, includeClearCheckBox.isSelected());
        setQuantityValues(values, includeClearCheckBox.isSelected());
    }

    private void initComponent(AbstractButton radioOrCheckbox) {
        radioOrCheckbox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckbox.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * A missing value or one that is not a String yields the default.
     */
    private static String getStringProperty(OECustomTicket ticket, String key, String defaultValue) {
        Object value = ticket.getFieldProperty(SIZE_GRID_FIELD, key);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof String) {
            return (String)value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Accepts a Number or a numeric String; any other type, or a String that fails to parse,
     * yields the default.
     */
    private static int getIntProperty(OECustomTicket ticket, String key, int defaultValue) {
        Object value = ticket.getFieldProperty(SIZE_GRID_FIELD, key);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Number) {
            return ((Number)value).intValue();
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String)value);
            } catch (Exception e2) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean.parseBoolean does not throw; any String other than "true", ignoring case, gives
     * false rather than the default.
     */
    private static boolean getBooleanProperty(OECustomTicket ticket, String key, boolean defaultValue) {
        Object value = ticket.getFieldProperty(SIZE_GRID_FIELD, key);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        } else if (value instanceof String) {
            try {
                return Boolean.parseBoolean((String)value);
            } catch (Exception e2) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Clamps the size to 1..6 and rebuilds the keypad cells and layout so that buttonList ends
     * with exactly rows times columns fields in row-major order.
     */
    private void setGridSize(int columns, int rows, boolean hasClearButton) {
        System.out.println("setGridSize c=" + columns + " r=" + rows);
        if (rows < 1) {
            rows = 1;
        }
        if (rows > 6) {
            rows = 6;
        }
        if (columns < 1) {
            columns = 1;
        }
        if (columns > 6) {
            columns = 6;
        }
        // The useCustom state is saved and restored because setting the row and column fields
        // changes their documents, which would otherwise select useCustom through the listener.
        boolean custom = useCustom.isSelected();
        rowsField.setValue(rows);
        columnsField.setValue(columns);
        useCustom.setSelected(custom);
        useDefault.setSelected(!custom);
        keypadPanel.removeAll();
        // create new grid layout
        FormLayout layout = new FormLayout();
        // Each cell column is followed by a 2dlu spacer, so cell c lands in layout column c*2+1,
        // and grouping the cell columns gives them equal widths; rows are built the same way.
        for (int c = 0; c < columns; c++) {
            // append column
            int column = c * 2 + 1;
            ColumnSpec cspec = ColumnSpec.decode("fill:default");
            layout.appendColumn(cspec);
            // append spacer
            cspec = ColumnSpec.decode("2dlu");
            layout.appendColumn(cspec);
            // append column group
            layout.addGroupedColumn(column);
        }
        for (int r = 0; r < rows; r++) {
            // append row
            int row = r * 2 + 1;
            RowSpec rspec = RowSpec.decode("fill:default");
            layout.appendRow(rspec);
            // append spacer
            rspec = RowSpec.decode("2dlu");
            layout.appendRow(rspec);
            // append row group
            layout.addGroupedRow(row);
        }
        keypadPanel.setLayout(layout);

        // create new buttons
        int buttonCount = columns * rows;
        // One cell is reserved for CLR, so a 3x2 grid with clear holds 5 value fields plus the CLR
        // field.
        if (hasClearButton) {
            --buttonCount;
        }
        // The last field is always removed and unhooked here; when a clear button was present it
        // is the CLR field, which is recreated below.
        if (buttonList.size() > 0) {
            JTextField field = buttonList.remove(buttonList.size() - 1);
            if (field != null) {
                field.getDocument().removeDocumentListener(changeListener);
            }
        }
        // One verifier instance is shared by all new value fields.
        InputVerifier iv = new SizeButtonDocInputVerifier();
        if (buttonList.size() < buttonCount) {
            // New value fields start at "0" and use SizeButtonDocument; their shown values are set
            // afterwards by setQuantityValues.
            for (int x = buttonList.size(); x < buttonCount; x++) {
                JTextField field = new JTextField();
                field.setColumns(5);
                field.setText("0");
                field.setMargin(new Insets(3, 1, 3, 1));
                field.setHorizontalAlignment(SwingConstants.CENTER);
                field.getDocument().addDocumentListener(changeListener);
                field.setDocument(new SizeButtonDocument());
                field.setInputVerifier(iv);
                buttonList.add(field);
            }
        } else if (buttonList.size() > buttonCount) {
            // When shrinking, extra fields are taken from the front of the list.
            while (buttonList.size() > buttonCount) {
                JTextField field = buttonList.remove(0);
                if (field != null) {
                    field.getDocument().removeDocumentListener(changeListener);
                }
            }
        }
        // The CLR field is disabled and always appended last, so it fills the final grid cell.
        if (hasClearButton) {
            JTextField field = new JTextField();
            field.setColumns(5);
            field.setText("CLR");
            field.setMargin(new Insets(3, 1, 3, 1));
            field.setHorizontalAlignment(SwingConstants.CENTER);
            field.setEnabled(false);
            field.getDocument().addDocumentListener(changeListener);
            buttonList.add(field);
        }

        // add buttons into grid
        int index = 0;
        // Fields are placed row by row in the odd layout cells; for 3 rows by 2 columns the CLR
        // field lands in layout column 3, row 5.
        CellConstraints cell = new CellConstraints();
        for (int r = 0; r < rows; r++) {
            int row = r * 2 + 1;
            for (int c = 0; c < columns; c++) {
                JTextField button = buttonList.get(index);
                int column = c * 2 + 1;
                keypadPanel.add(button, cell.xy(column, row));
                ++index;
            }
        }

        // finish up
        gridColumns = columns;
        // The stored dimensions are updated only after the rebuild, and they reflect the clamped
        // values.
        gridRows = rows;
        // The keypad is marked invalid and cleanPanel revalidated so the new cell count takes
        // effect in the visible layout.
        keypadPanel.invalidate();
        cleanPanel.validate();
        cleanPanel.repaint();
    }

    /**
     * Rebuilds valuesList from three layers in turn: zeros, then defaultQuantities, then the given
     * values, each later layer overwriting earlier indexes, and shows the result in the value
     * cells.
     */
    private void setQuantityValues(SizeButtonValueWrapper[] values, boolean hasClearButton) {
        System.out.println("setQuantityValues");
        // The length covers every field, so saveButtonValuesToValuesList can later set any
        // value-cell index.
        int maxlen = Math.max(buttonList.size(), Math.max(values.length, defaultQuantities.length));
        valuesList.clear();
        for (int x = 0; x < maxlen; x++) {
            valuesList.add(new SizeButtonValueWrapper(0));
        }
        for (int x = 0; x < defaultQuantities.length; x++) {
            valuesList.set(x, new SizeButtonValueWrapper(defaultQuantities[x]));
        }
        // With 6 cells and 4 given values, indexes 0 to 3 take the given values and 4 and 5 take
        // the defaults where the default array reaches that far, else 0.
        for (int x = 0; x < values.length; x++) {
            valuesList.set(x, values[x]);
        }
        int buttonCount = buttonList.size();
        if (hasClearButton) {
            --buttonCount;
        }
        // The CLR field, when present, is the last one and is skipped, so its text stays "CLR".
        for (int x = 0; x < buttonCount; x++) {
            JTextField button = buttonList.get(x);
            button.setText(String.valueOf(valuesList.get(x)));
        }
    }

    /**
     * Same layering as the other overloads, for plain int quantities such as defaultQuantities,
     * wrapping each one.
     */
    private void setQuantityValues(int[] values, boolean hasClearButton) {
        System.out.println("setQuantityValues");
        int maxlen = Math.max(buttonList.size(), Math.max(values.length, defaultQuantities.length));
        valuesList.clear();
        for (int x = 0; x < maxlen; x++) {
            valuesList.add(new SizeButtonValueWrapper(0));
        }
        for (int x = 0; x < defaultQuantities.length; x++) {
            valuesList.set(x, new SizeButtonValueWrapper(defaultQuantities[x]));
        }
        for (int x = 0; x < values.length; x++) {
            valuesList.set(x, new SizeButtonValueWrapper(values[x]));
        }
        int buttonCount = buttonList.size();
        if (hasClearButton) {
            --buttonCount;
        }
        for (int x = 0; x < buttonCount; x++) {
            JTextField button = buttonList.get(x);
            button.setText(String.valueOf(valuesList.get(x)));
        }
    }

    /**
     * Same layering as the other overloads, taking wrapped values from a list; the caller must not
     * pass valuesList itself, because it is cleared first.
     */
    private void setQuantityValues(List<SizeButtonValueWrapper> values, boolean hasClearButton) {
        System.out.println("setQuantityValues");
        int maxlen = Math.max(buttonList.size(), Math.max(values.size(), defaultQuantities.length));
        valuesList.clear();
        for (int x = 0; x < maxlen; x++) {
            valuesList.add(new SizeButtonValueWrapper(0));
        }
        for (int x = 0; x < defaultQuantities.length; x++) {
            valuesList.set(x, new SizeButtonValueWrapper(defaultQuantities[x]));
        }
        for (int x = 0; x < values.size(); x++) {
            valuesList.set(x, values.get(x));
        }
        int buttonCount = buttonList.size();
        if (hasClearButton) {
            --buttonCount;
        }
        for (int x = 0; x < buttonCount; x++) {
            JTextField button = buttonList.get(x);
            button.setText(String.valueOf(valuesList.get(x)));
        }
    }

    /**
     * Configures a live SizeButtonGrid from the ticket's stored properties; custom settings apply
     * only when the custom flag is true and rcValue.0 exists, otherwise the grid gets the default
     * size and security-type defaults.
     */
    public static void applySettings(OECustomTicket customTicket, SizeButtonGrid sizeButtonGrid) {
        boolean initialized = false;
        // Earlier custom settings are dropped first so a ticket without them falls back to
        // defaults.
        sizeButtonGrid.clearCustomSettings();
        
        // check for "use custom" settings
        boolean custom = getBooleanProperty(customTicket, SIZE_GRID_CUSTOM, false);
        if (custom) {
            // Get grid size
            int rows = getIntProperty(customTicket, SIZE_GRID_ROWS, DEFAULT_ROWS);
            int columns = getIntProperty(customTicket, SIZE_GRID_COLUMNS, DEFAULT_COLUMNS);

            // Get quantity values
            String value = getStringProperty(customTicket, SIZE_GRID_RC_VALUE + "0", String.valueOf(-2));
            // A custom flag without any stored values still uses the defaults below.
            if (!value.equals(String.valueOf(-2))) {
                // use custom values
                ArrayList<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList();
                int notFoundCount = 0;
                int index = 0;
                // Reading stops after three missing indexes in total, each adding a 0, as in
                // loadFromCustomTicket.
                while (notFoundCount < 3) {
                    value = getStringProperty(customTicket, SIZE_GRID_RC_VALUE + index, String.valueOf(Integer.MIN_VALUE));
                    if (String.valueOf(Integer.MIN_VALUE).equals(value)) {
                        ++notFoundCount;
                        values.add(sizeButtonGrid.new IntegerOrStringWrapper(0));
                    } else {
                        values.add(sizeButtonGrid.new IntegerOrStringWrapper(value));
                    }
                    ++index;
                }
                // trim or pad to the grid size
                int count = rows * columns;
                // The list is cut or padded with zeros to rows times columns; a 3x2 grid read from
                // six stored keys yields 9 entries, trimmed to 6.
                while (values.size() > count) {
                    values.remove(values.size() - 1);
                }
                while (values.size() < count) {
                    values.add(sizeButtonGrid.new IntegerOrStringWrapper(0));
                }
                // Include clear button?
                boolean hasClearButton = getBooleanProperty(customTicket, CLEAR_BUTTON, true);
                // Get keypad mode
                boolean isReplaceSizeClickMode = false;
                // Any mode other than CLICK_MODE_REPLACE, compared without case and including a
                // missing one, means add-subtract.
                String mode = customTicket.getFieldProperty(SIZE_GRID_FIELD, CLICK_MODE);
                if (CLICK_MODE_REPLACE.equalsIgnoreCase(mode)) {
                    isReplaceSizeClickMode = true;
                }
                sizeButtonGrid.setCustomSettings(columns, rows, values, isReplaceSizeClickMode, hasClearButton);
                initialized = true;
            }
        }
        // Reached when custom settings are off or no cell values are stored.
        if (!initialized) {
            sizeButtonGrid.setGridSize(DEFAULT_COLUMNS, DEFAULT_ROWS);
            // The same stock fallback as setSecurityType applies to null and unknown types.
            SecurityType stype = customTicket.getSecurityType();
            int[] values = null;
            if (stype == SecurityType.STOCK) {
                values = SizeButtonGrid.defaultQuantitiesStock;
            } else if (stype == SecurityType.OPTIONS) {
                values = SizeButtonGrid.defaultQuantitiesOptions;
            } else if (stype == SecurityType.FUTURES) {
                values = SizeButtonGrid.defaultQuantitiesFutures;
            } else {
                values = SizeButtonGrid.defaultQuantitiesStock;
            }
            sizeButtonGrid.setQuantityValues(values);
        }
    }

    /**
     * Shows the panel alone in a frame with no ticket, for checking its layout.
     */
    public static void main(String[] args) {
        // If the system look and feel cannot be set, the default one stays in use.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // keep the default look and feel
        }
        CustomTicketWizardSizeKeypadPanel panel = new CustomTicketWizardSizeKeypadPanel();
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }

}
