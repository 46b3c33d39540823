/*
 * Builds a wizard page where the user lays out an Expires keypad as a grid of combo boxes. Each
 * combo offers a blank entry followed by every value from the ClickPadData returned by
 * getOrderExpiresInstance. Row and column counts are limited to the number of those values, and
 * Apply rebuilds the grid while keeping selections by position. Loading reads the ticket's keypad
 * into clickPadData and maps its values onto the combos row by row. Saving first applies the typed
 * size, then writes the size and selections back to the ticket through clickPadData under
 * EXPIRES_FIELD.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.depthtrade.ClickPadData;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom Ticket Builder wizard panel for creating Expires clickpad keypads from
 * the custom ticket builder wizard.
 * <p>
 * Allows user to select the keypad values and then saves the keypad values to the current CustomTicket object.
 * The number of rows and columns is limited by the number of available expire values.
 */

public class CustomTicketWizardExpireKeyPadPanel extends CustomTicketWizardPanel {

    public static final String TITLE = "Expires Keypad";
    public static final String NOT_DEFINED = "";
    /**
     * Key handed to ClickPadData when loading from and saving to the custom ticket.
     */
    public static final String EXPIRES_FIELD = "field.expire.types";

    /**
     * Starts at 4 but initPrivate replaces it with the number of expire values, so the labels, the
     * field limits and the clamp in setGridSize all use that count.
     */
    private int MAX_RC = 4;
    private static final int MIN_RC = 1;

    private JPanel mainPanel = new JPanel();
    private JPanel keypadPanel = new JPanel();

    private JLabel columnsLabel = null;
    private JLabel rowsLabel = null;
    private NVIntegerField columnsField = null;
    private NVIntegerField rowsField = null;
    private JButton applyButton = new JButton("Apply");

    private JLabel valuesLabel = new JLabel("Keypad Values");

    private List<String> allExpires = null;
    /**
     * Items shared by every combo model: index 0 wraps null as the blank choice, followed by one
     * wrapper per expire value in list order.
     */
    private Vector<ExpiresWrapper> comboItems = new Vector<ExpiresWrapper>();

    private ClickPadData clickPadData = new ClickPadData();

    /**
     * Combos of the current grid in row-major order, so entry i maps to position i of the stored
     * values list; setGridSize replaces them.
     */
    private List<JComboBox> comboList = new ArrayList<JComboBox>();

    private CellConstraints cell = new CellConstraints();

    /**
     * Used by main: with no wizard or ticket, loadFromCustomTicket is not called and the default
     * keypad data is shown.
     */
    public CustomTicketWizardExpireKeyPadPanel() {
        super(null, null);
        initPrivate();
    }

    /**
     * initPrivate must run first so the combos and clickPadData exist before the ticket's values
     * are mapped onto them.
     */
    public CustomTicketWizardExpireKeyPadPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        initPrivate();
        loadFromCustomTicket();

    }

    private void initPrivate() {

        clickPadData = ClickPadData.getOrderExpiresInstance();
        allExpires = clickPadData.getAllValuesList();
        MAX_RC = allExpires.size();

        columnsLabel = new JLabel("Number of Keypad Columns (" + MIN_RC + " - " + MAX_RC + ")");
        rowsLabel =  new JLabel("Number of Keypad Rows (" + MIN_RC + " - " + MAX_RC + ")");
        columnsField = new NVIntegerField(MIN_RC, MIN_RC, MAX_RC);
        rowsField = new NVIntegerField(MIN_RC, MIN_RC, MAX_RC);

        // comboItems must be filled before loadUIFrom, because setGridSize builds every combo
        // model from it.
        initComboItems();

        initComponents();

        loadUIFrom(clickPadData);
    }

    private void initComboItems() {

        comboItems.clear();
        comboItems.add(new ExpiresWrapper(null));
        ExpiresWrapper wrapper = null;
        for (String expires : allExpires) {
            wrapper = new ExpiresWrapper(expires);
            comboItems.add(wrapper);
        }
    }

    /**
     * Accepts any state; the grid size is clamped in setGridSize rather than rejected here.
     */
    public boolean checkValid() {
        return true;
    }

    private void loadUIFrom(ClickPadData data) {

        // Columns come first here, matching the parameter order of setGridSize.
        setGridSize(data.getCurrentKeypadColumns(), data.getCurrentKeypadRows());

        // since we call setGridSize out of these loop, need to be extra careful
        // on mapping the keypad data read back from CM to the keypad buttons.
        for (JComboBox comboBox : comboList) {
            // Clears the blank selection that setGridSize made, so cells with no stored value end
            // up with no selection; saveUITo turns those into null just like the blank entry.
            comboBox.setSelectedIndex(-1);
        }

        List selections = data.getCurrentValuesList();

        int index = 0;
        for (JComboBox comboBox : comboList) {
            if (index < selections.size()) {
                String item = (String) selections.get(index);
                if (item != null) {
                    // A fresh wrapper matches the combo entry because equality is by display
                    // string; a value not among the items leaves the cell unselected.
                    comboBox.setSelectedItem(new ExpiresWrapper(item));
                }
            }
            index++;

        }

    }

    private void saveUITo(ClickPadData data) {

        // saveToCustomTicket runs applyAction first, so these fields already hold the clamped size
        // of the current grid.
        int rows = rowsField.getInt(0);
        int columns = columnsField.getInt(0);

        // One entry per combo, null for blank or unselected cells, so its length is rows times
        // columns.
        List values = new ArrayList();

        for (JComboBox comboBox : comboList) {
            String field = null;
            ExpiresWrapper wrapper = (ExpiresWrapper) comboBox.getSelectedItem();
            if (wrapper != null)
                field = wrapper.getExpiresItem();
            values.add(field);
        }
        // Rows come first here, unlike setGridSize.
        data.initCurrentKeypad(rows, columns, values);

    }

    public void loadFromCustomTicket() {
        clickPadData.loadFromCustomTicket(customTicket, EXPIRES_FIELD);
        loadUIFrom(clickPadData);
    }

    public void saveToCustomTicket() {
        // Applies the typed size before saving, so the number of combos matches the rows and
        // columns written to the ticket.
        applyAction();
        saveUITo(clickPadData);
        clickPadData.saveToCustomTicket(customTicket, EXPIRES_FIELD);
    }

    private void initComponents() {

        NLabel tmp = new NLabel();
        tmp.setFontBold();

        rowsField.setColumns(3);
        columnsField.setColumns(3);

        rowsField.setHorizontalAlignment(JTextField.RIGHT);
        columnsField.setHorizontalAlignment(JTextField.RIGHT);

        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyAction();
            }
        }

        );

        // Labels sit in column 1, fields in column 3, and Apply spans both rows in column 5.
        JPanel rcPanel = new JPanel(new FormLayout("default, 10dlu, fill:default, 15dlu, default, 0px:grow", "pref, 2dlu, pref"));
        rcPanel.add(rowsLabel, cell.xy(1, 1));
        rcPanel.add(rowsField, cell.xy(3, 1));
        rcPanel.add(columnsLabel, cell.xy(1, 3));
        rcPanel.add(columnsField, cell.xy(3, 3));
        rcPanel.add(applyButton, cell.xywh(5, 1, 1, 3, "C,C"));

        mainPanel = new JPanel(new FormLayout("10dlu, left:default:grow", "5px, default, 15dlu, default, 5dlu, default, 5px"));
        keypadPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

        mainPanel.add(rcPanel, cell.xy(2, 2));
        mainPanel.add(valuesLabel, cell.xy(2, 4));
        mainPanel.add(keypadPanel, cell.xy(2, 6));

        NLabel titleLabel = new NLabel(TITLE);
        titleLabel.setFontStyle(Font.BOLD, 4);
        setLayout(new
                FormLayout("10dlu, fill:default:grow, 10dlu", "3dlu, default, 5dlu, fill:default:grow, 5dlu"));
        add(titleLabel, cell.xy(2, 2, "C,C"));
        add(mainPanel, cell.xy(2, 4));
    }

    private void applyAction() {

        int rows = rowsField.getInt(0);
        int columns = columnsField.getInt(0);

        // Selections are captured before setGridSize discards the old combos.
        List<ExpiresWrapper> selections = new ArrayList<ExpiresWrapper>();

        for (JComboBox comboBox : comboList) {
            ExpiresWrapper wrapper = (ExpiresWrapper) comboBox.getSelectedItem();
            selections.add(wrapper);
        }

        setGridSize(columns, rows);

        int index = 0;

        // Copies by position, not by row and column: going from 2x2 holding A,B,C,D to 3 columns
        // by 2 rows gives A,B,C on row 1 and D, blank, blank on row 2; shrinking drops values from
        // the end.
        for (JComboBox comboBox : comboList) {
            if (index < selections.size()) {
                ExpiresWrapper wrapper = selections.get(index);
                comboBox.setSelectedItem(wrapper);
            } else {
                comboBox.setSelectedIndex(0);
            }
            index++;
        }
    }

    /**
     * Configure grid of combo boxes for a given number of columns and rows.
     *
     * @param columns
     * @param rows
     */
    private void setGridSize(int columns, int rows) {

        // Clamps both counts into 1..MAX_RC; with 5 values, 9 rows becomes 5 and 0 columns becomes
        // 1.
        if (rows < 1)
            rows = 1;
        if (rows > MAX_RC)
            rows = MAX_RC;
        if (columns < 1)
            columns = 1;
        if (columns > MAX_RC)
            columns = MAX_RC;

        // Writes the clamped size back so the fields show the grid actually built.
        rowsField.setValue(rows);
        columnsField.setValue(columns);

        keypadPanel.removeAll();

        FormLayout layout = new FormLayout();
        comboList.clear();

        // Keypad columns land on odd indices 1, 3, 5 with 1dlu gaps between, and grouping gives
        // them equal widths.
        for (int c = 0; c < columns; c++) {
            // each keypad column is followed by a fixed size gap column
            int column = (c * 2 + 1);
            ColumnSpec cspec = ColumnSpec.decode("fill:default");
            layout.appendColumn(cspec);
            cspec = ColumnSpec.decode(1 + "dlu");
            layout.appendColumn(cspec);
            layout.addGroupedColumn(column);

        }

        // Rows follow the same odd-index scheme, grouped to equal heights.
        for (int r = 0; r < rows; r++) {
            // each keypad row is followed by a fixed size gap row
            int row = (r * 2 + 1);
            RowSpec rspec = RowSpec.decode("fill:default");
            layout.appendRow(rspec);
            rspec = RowSpec.decode(1 + "dlu");
            layout.appendRow(rspec);
            layout.addGroupedRow(row);

        }

        keypadPanel.setLayout(layout);
        NJComboBox combo;
        int count = columns * rows;

        // Each combo gets its own model over comboItems so selections stay independent, and starts
        // on the blank entry.
        for (int x = 0; x < count; x++) {
            combo = new NJComboBox(new DefaultComboBoxModel(comboItems));
            comboList.add(combo);
            combo.setSelectedIndex(0);
        }

        int index = 0;
        int row, column;
        CellConstraints cell = new CellConstraints();

        // Row-major placement: with 2 columns, combo index 3 goes to r=1, c=1, which is cell (3,
        // 3).
        for (int r = 0; r < rows; r++) {
            row = (r * 2 + 1);
            for (int c = 0; c < columns; c++) {
                JComboBox combo1 = comboList.get(index);
                column = (c * 2 + 1);
                keypadPanel.add(combo1, cell.xy(column, row));
                index++;
            }
        }
        // The components were swapped, so layout is redone and the panel repainted to show the new
        // grid.
        keypadPanel.invalidate();
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Holds an expire value for a combo; its display text is the value itself, and the null
     * wrapper is the blank entry.
     */
    private class ExpiresWrapper {

        String expiresField = null;
        String displayString = null;

        ExpiresWrapper(String item) {
            expiresField = item;
            displayString = item;
        }

        public String getExpiresItem() {
            return expiresField;
        }

        public String getDisplayString() {
            return displayString;
        }

        public String toString() {
            return getDisplayString();
        }

        /**
         * Hashes only displayString, consistent with equals.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
            return result;
        }

        /**
         * Equality on displayString lets loadUIFrom select items with a new wrapper; two null
         * wrappers are equal.
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ExpiresWrapper other = (ExpiresWrapper) obj;
            if (displayString == null) {
                if (other.displayString != null)
                    return false;
            } else if (!displayString.equals(other.displayString))
                return false;
            return true;
        }

    }

    /**
     * Shows the panel alone in a frame with default keypad data; a failure to set the theme is
     * ignored.
     */
    public static void main(String[] args) {

        try {
            LookAndFeelUtil
                    .setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
        } catch (Exception ignored) {
        }

        CustomTicketWizardExpireKeyPadPanel panel = new CustomTicketWizardExpireKeyPadPanel();

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().
                setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

        // Places the panel in the centre cell of the frame's padded FormLayout.
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);

        frame.setVisible(true);

    }

}
